/*
 * Shows a list of IntegradoResponse entries as rows with an icon, name, description and an action
 * label, and sends taps two ways: a tap on the row goes to the listener's onSelectAplicativo,
 * while a tap on the action label calls IntegradoResponse.abrirIntegrado. setData replaces the
 * list and redraws. onBindViewHolder stores each item as the row view's tag, so the ViewHolder's
 * click handler, set once at creation, reads back whichever item was bound last.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AplicativoAdapter extends RecyclerView.Adapter {

    private final BaseFragment fragment;
    private final AplicativoAdapterListener listener;

    private List<IntegradoResponse> dados;


    /**
     * Starts with an empty list, so getItemCount is 0 before the first setData.
     */
    public AplicativoAdapter(BaseFragment f, AplicativoAdapterListener listener) {
        this.fragment = f;
        this.listener = listener;
        dados = new ArrayList<>();

    }

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, so later changes the
     * caller makes to it appear at the next redraw.
     */
    public void setData(List<IntegradoResponse> data) {
        if (data != null){
            dados = data;
        }else {
            dados = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(Constants.activity).inflate(R.layout.template_app_lista, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final IntegradoResponse app = dados.get(position);
        // ViewHolder.onClick reads this tag to find the item for the row.
        holder.itemView.setTag(app);

        ImageView imagem = holder.itemView.findViewById(R.id.imagem_aplicativo);


        TextView titulo = holder.itemView.findViewById(R.id.txt_titulo_aplicativo);
        titulo.setText(app.nome);

        TextView descricao = holder.itemView.findViewById(R.id.txt_descricao_apliativo);
        descricao.setText(app.getDescricao());

        imagem.setContentDescription(app.nome);
        // Rows are recycled, so the default icon is set first; otherwise an entry without an image
        // link would keep the previous row's picture.
        imagem.setImageResource(R.drawable.ic_default);
        if (Util.temValor(app.linkImagem)) {
            // An internal link equal to "vagacreche", in any letter case, gets a local logo before
            // the cache task is handed the same ImageView.
            if (app.getLinkInterno() != null && app.getLinkInterno().equalsIgnoreCase("vagacreche")) {
                imagem.setImageResource(R.drawable.logo_vaga_creche);
            }
            Util.getBitmapFromCacheTask(fragment.activity, app, false, 150, imagem);
        }

        // The label reads "instalar" only when the store package is not installed and the entry is
        // not responsive. For example, an entry that is not installed but is responsive still
        // shows "abrir".
        if (!Util.appInstalledOrNot(app.getLinkLojaAndroid(), fragment.activity) && !app.isFlagResponsivo()) {
            TextView tv = holder.itemView.findViewById(R.id.abri_aplicativo);
            tv.setText(fragment.getString(R.string.instalar));
        } else {
            TextView tv = holder.itemView.findViewById(R.id.abri_aplicativo);
            tv.setText(fragment.getString(R.string.abrir));
        }

        // The listener is replaced on every bind, so the closure always holds the item bound at
        // this position.
        holder.itemView.findViewById(R.id.abri_aplicativo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntegradoResponse.abrirIntegrado(fragment, fragment.activity, app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dados != null?dados.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            IntegradoResponse integrado = (IntegradoResponse) view.getTag();
            listener.onSelectAplicativo(integrado);
        }
    }

    public interface AplicativoAdapterListener {

        void onSelectAplicativo(IntegradoResponse integrado);
        void onAbrirResponsivo(IntegradoResponse integrado);

    }
}
