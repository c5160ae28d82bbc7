/*
 * Shows book rows in a RecyclerView for the ESTANTE and MINHA_ESTANTE screens and filters them by
 * title. setData stores the full list in dados and the visible list in dadosFiltrados. The Filter
 * from getFilter rebuilds dadosFiltrados from dados, and onBindViewHolder and getItemCount read
 * only dadosFiltrados. Cover width and height are computed once in the constructor from the
 * MainActivity width and converted to pixels. Clicks on a row or on its remove view reach the
 * AdapterListener with the book, the position and the id of the clicked view.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.EnumTipoLivro;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LivrosUsuarioResponse;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <b> Adapter para listar os livros do usuário ou livros do acervo geral </b>
 *
 */
public class LivroAdapter extends RecyclerView.Adapter<LivroAdapter.ViewHolder> implements Filterable {

    /**
     * Cover height in pixels, computed once in the constructor.
     */
    private final int sizeH;
    private final AdapterListener listener;
    /**
     * Decides whether a row may show the linked marker or the remove button.
     */
    private final ETipoTela tipoTela;
    /**
     * Width reported by MainActivity.getdpWidth, used as the dp base for both cover sizes.
     */
    private final float widht;
    private final BaseActivity activity;
    /**
     * Full, unfiltered list; every filter pass searches this one.
     */
    private List<LivrosUsuarioResponse> dados = new ArrayList<>();
    /**
     * List currently shown; it is null until setData runs, and afterwards it is either dados
     * itself or a filtered copy.
     */
    private List<LivrosUsuarioResponse> dadosFiltrados;
    /**
     * Holds a dp value briefly in the constructor and then the cover width in pixels.
     */
    private int sizeW;

    //Utilizado para conversão do tamanho da Imagem
    private Resources resources;

    /**
     * activity must be assigned before getSize and getDpToPx run, because both read it.
     */
    public LivroAdapter(BaseActivity activity, AdapterListener listener, ETipoTela tipoTela) {
        this.activity = activity;
        this.listener = listener;
        this.tipoTela = tipoTela;
        this.widht = getSize();

        //Pegando o tamanho tamanho do circulo e a largura
        int round = Math.round(widht / 3f);
        // Example: a width of 360 gives round = 120, so the cover is 98 dp wide and 148 dp tall,
        // which is 196 by 296 pixels on a screen of density 2.0.
        sizeW = round - 22;
        sizeH = getDpToPx(round + 28);
        sizeW = getDpToPx(sizeW);
    }

    /**
     * Points both the full list and the visible list at the new list, so any title filter in
     * effect is dropped until the filter runs again; null becomes an empty list.
     */
    public void setData(List<LivrosUsuarioResponse> dados) {
        if (dados != null) {
            this.dados = dados;
            this.dadosFiltrados = dados;
        } else {
            this.dados = new ArrayList<>();
            this.dadosFiltrados = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached to it here.
        View v = LayoutInflater.from(Constants.activity).inflate(R.layout.template_livro, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The book is read from the filtered list, because that is the list getItemCount counts.
        final LivrosUsuarioResponse livro = dadosFiltrados.get(position);
        holder.itemView.setTag(livro);

        // The sizes are the same for every row, but they are written into the cover's layout
        // params on each bind.
        holder.mCapa.getLayoutParams().width = sizeW;
        holder.mCapa.getLayoutParams().height = sizeH;
        holder.mTitulo.setText(livro.titulo);
        holder.mGenero.setText("Gênero: " + livro.descGenero);

        // ESTANTE rows never offer removal and show the linked marker only for linked books; every
        // other screen hides the marker.
        if (tipoTela == ETipoTela.ESTANTE) {
            holder.mRemover.setVisibility(View.GONE);

            //Verificando se já foi vinculado ou não
            if (livro.vinculado) {
                holder.mVinculado.setVisibility(View.VISIBLE);
            } else {
                holder.mVinculado.setVisibility(View.GONE);
            }
        } else {
            holder.mVinculado.setVisibility(View.GONE);

            //Se for da outra tela, vemos se pode ou não ser removido
            if (livro.getTipoLivro() == EnumTipoLivro.ACERVO_GERAL) {
                // On the other screen, only ACERVO_GERAL books get a remove button.
                holder.mRemover.setVisibility(View.VISIBLE);
                holder.mRemover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing the remove view's id lets the listener tell a remove click from
                        // a row click, which passes the row view's id.
                        listener.onSelected(livro, position, holder.mRemover.getId());
                    }
                });
            } else {
                // Hiding the button here also matters for recycled holders that showed it for an
                // earlier book.
                holder.mRemover.setVisibility(View.GONE);
            }
        }

        //Pegando a imagem padrão de acordo com o tipo
        if (livro.getTipoLivro() == EnumTipoLivro.ESTANTE_CURITIBA) {

            //Sé tiver o link, pegamos da service.
            if (Util.temValor(livro.linkCapa)) {
                // Only Estante Curitiba books that have a cover link are loaded through
                // Util.getBitmapFromCacheTask; all other books use the local image from
                // getImageCapa.
                Util.getBitmapFromCacheTask(activity, livro.getMultimediaCapaLivro(), false, 300, holder.mCapa);
            } else {
                holder.mCapa.setImageResource(livro.getImageCapa());
            }
        } else {
            holder.mCapa.setImageResource(livro.getImageCapa());
        }
    }

    @Override
    public int getItemCount() {

        // Returns zero until setData first runs, because dadosFiltrados starts as null.
        if (dadosFiltrados != null) {
            return dadosFiltrados.size();
        }

        return 0;
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering off the UI thread and publishResults on it, so only
        // publishResults swaps the visible list and notifies the view.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<LivrosUsuarioResponse> resultado;

                // An empty query restores the full list. Otherwise the match ignores case and
                // leading or trailing spaces on both the title and the query, so "  dom " matches
                // a title containing "Dom".
                if (charString.isEmpty()) {
                    resultado = dados;
                } else {
                    List<LivrosUsuarioResponse> filteredList = new ArrayList<>();
                    for (LivrosUsuarioResponse livro : dados) {

                        // Filtra pelo título do livro
                        if (livro.titulo.toLowerCase().trim().contains(charString.toLowerCase().trim())) {
                            filteredList.add(livro);
                        }
                    }

                    resultado = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultado;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible list with the result and redraws every row.
                dadosFiltrados = (ArrayList<LivrosUsuarioResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Requires the activity to be a MainActivity; the constructor treats the returned width as a
     * dp value.
     */
    private float getSize() {
        return ((MainActivity) activity).getdpWidth();
    }

    /**
     * Convertendo para Pixel
     */
    private int getDpToPx(int dp) {

        // Resources are fetched on the first call and reused by later calls.
        if (resources == null) {
            resources = activity.getResources();
        }

        // Example: 98 dp at density 2.0 gives 196 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Cover width in pixels, as computed in the constructor.
     */
    public int getSizeW() {
        return sizeW;
    }

    public int getSizeH() {
        return sizeH;
    }

    public enum ETipoTela {
        ESTANTE,
        MINHA_ESTANTE
    }

    /**
     * Holder for one book row; the row view listens for its own clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTitulo;
        private final TextView mGenero;
        private final View mVinculado;
        private final ImageView mCapa;
        private final View mRemover;

        public ViewHolder(View itemView) {
            super(itemView);

            mTitulo = itemView.findViewById(R.id.txt_nome_livro);
            mGenero = itemView.findViewById(R.id.txt_genero_livro);
            mVinculado = itemView.findViewById(R.id.view_vinculado);
            mCapa = itemView.findViewById(R.id.img_livro_capa);
            mRemover = itemView.findViewById(R.id.view_remover_livro);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder gives the bound book, while getAdapterPosition gives
            // the current position rather than the one at bind time.
            LivrosUsuarioResponse tag = (LivrosUsuarioResponse) v.getTag();
            if (listener != null) {
                listener.onSelected(tag, getAdapterPosition(), v.getId());
            }
        }
    }
}
