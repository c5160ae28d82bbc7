/*
 * Shows Estante Curitiba books in a RecyclerView, each with title, genre, Classificação, summary,
 * cover and a linked marker. The constructor computes each row's width once from the MainActivity
 * width minus 50, converts it to pixels, and onCreateViewHolder applies it to every new row.
 * setData replaces the list and redraws the rows. Row clicks send the bound book, its position and
 * the row's id to the AdapterListener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LivrosUsuarioResponse;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <b> Adapter para listar os livros da Estante Curitiba </b>
 *
 */
public class LivroEstanteCuritibaAdapter extends RecyclerView.Adapter<LivroEstanteCuritibaAdapter.ViewHolder> {

    private final AdapterListener listener;
    private final BaseActivity activity;
    /**
     * Starts empty, so the adapter shows no rows before setData is called.
     */
    private List<LivrosUsuarioResponse> dados = new ArrayList<>();
    /**
     * Row width in pixels once the constructor finishes.
     */
    private int widht;

    public LivroEstanteCuritibaAdapter(BaseActivity activity, AdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Example: a width of 360 gives 310 dp, which becomes 620 pixels at density 2.0.
        widht = Math.round(getSize()) - 50;
        widht = getDpToPx(widht);
    }

    /**
     * Keeps the caller's list by reference and redraws all rows; null becomes an empty list.
     */
    public void setData(List<LivrosUsuarioResponse> dados) {
        if (dados != null) {
            this.dados = dados;
        } else {
            this.dados = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Convertendo para Pixel
     */
    private int getDpToPx(int dp) {
        // Resources are looked up on every call; the shown code calls this once, from the
        // constructor.
        Resources resources = activity.getResources();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    private float getSize() {
        return ((MainActivity) activity).getdpWidth();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(Constants.activity).inflate(R.layout.template_livro_estante_curitiba, parent, false);
        // The width is set once per created view, before the holder is built, so recycled rows
        // keep it.
        v.getLayoutParams().width = widht;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position must be below getItemCount.
        final LivrosUsuarioResponse livro = dados.get(position);

        holder.mTitulo.setText(livro.titulo);
        holder.mGenero.setText("Gênero: " + livro.descGenero);
        holder.mClassificacao.setText("Classificação: " + livro.classificacao);
        holder.mDescricao.setText(livro.resumo);

        //Se tiver link, pegamos da service, se não pegamos o imageCapa
        if (Util.temValor(livro.linkCapa)) {
            // Covers that have a link load through Util.getBitmapFromCacheTask, passing 150 where
            // LivroAdapter passes 300; without a link the local image from getImageCapa is used.
            Util.getBitmapFromCacheTask(activity, livro.getMultimediaCapaLivro(), false, 150, holder.mCapaLivro);
        } else {
            holder.mCapaLivro.setImageResource(livro.getImageCapa());
        }

        //Verificando se já foi vinculado ou não
        if (livro.vinculado) {
            // Both branches set visibility, so a recycled row never keeps the marker of its
            // previous book.
            holder.mViewVinculado.setVisibility(View.VISIBLE);
        } else {
            holder.mViewVinculado.setVisibility(View.GONE);
        }

        // The tag lets the click handler recover the book from the clicked view.
        holder.itemView.setTag(livro);
    }

    @Override
    public int getItemCount() {

        if (dados != null) {
            return dados.size();
        }

        return 0;
    }

    /**
     * Holder for one Estante Curitiba row; the row view handles its own clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTitulo;
        private final TextView mGenero;
        private final TextView mDescricao;
        private final TextView mClassificacao;
        private final ImageView mCapaLivro;
        private final View mViewVinculado;

        public ViewHolder(View itemView) {
            super(itemView);

            mTitulo = itemView.findViewById(R.id.txt_nome_livro);
            mGenero = itemView.findViewById(R.id.txt_genero_livro);
            mDescricao = itemView.findViewById(R.id.txt_descricao_livro);
            mClassificacao = itemView.findViewById(R.id.txt_classificacao_livro);
            mCapaLivro = itemView.findViewById(R.id.img_livro_capa);
            mViewVinculado = itemView.findViewById(R.id.view_vinculado);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag gives the book bound in onBindViewHolder, and getAdapterPosition gives its
            // current position.
            LivrosUsuarioResponse tag = (LivrosUsuarioResponse) v.getTag();
            if (listener != null) {
                listener.onSelected(tag, getAdapterPosition(), v.getId());
            }
        }
    }
}
