/*
 * Shows BoletimBairroResponse entries as tags whose look and click handling depend on a TipoTag
 * mode fixed at construction. setData supplies the list and redraws. Each bind sets the name, the
 * delete icon's visibility and the activated state from the entry's vinculado flag, and taps are
 * forwarded to the shared AdapterListener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TagBairroAdapter extends RecyclerView.Adapter<TagBairroAdapter.BairroViewHolder> {

    private final AdapterListener listener;
    private final Context context;
    private final TipoTag tipoTag;
    private List<BoletimBairroResponse> bairrosListaPrincipal;

    /**
     * BAIRROS_DA_REGIONAL matches neither branch in onBindViewHolder, so those tags get no click
     * listener and keep the layout's own delete icon visibility.
     */
    public enum TipoTag {
        BAIRROS_SELECIONADOS,
        BAIRROS_DA_REGIONAL,
        BAIRROS_FILTRO_BOLETIM_DIA
    }

    public TagBairroAdapter(AdapterListener listener, Context context, TipoTag tipoTag) {
        this.listener = listener;
        this.context = context;
        this.tipoTag = tipoTag;
    }

    @NonNull
    @Override
    public BairroViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(Constants.activity)
                .inflate(R.layout.template_item_tag_bairro, parent, false);
        return new BairroViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BairroViewHolder holder, int position) {
        BoletimBairroResponse bairro = bairrosListaPrincipal.get(position);
        // Filter mode hides the delete icon and reports a tap with the entry, its bind position
        // and 1.
        if (tipoTag == TipoTag.BAIRROS_FILTRO_BOLETIM_DIA) {
            holder.imgDeletar.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(bairro, position, 1);
                }
            });
        } else if (tipoTag == TipoTag.BAIRROS_SELECIONADOS) {
            holder.imgDeletar.setVisibility(View.VISIBLE);
            // Selected mode sets vinculado on every bind, so these tags always show as activated
            // and the flag stays set on the response object.
            bairro.vinculado = true;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(bairro, position, 1);
                }
            });
        }
        holder.txtNomeBairro.setText(bairro.nomeBairro);
        // The activated state follows vinculado, so the tag's state-based appearance reflects it.
        holder.frameLayout.setActivated(bairro.vinculado);
    }

    class BairroViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtNomeBairro;
        private final View frameLayout;
        private final ImageView imgDeletar;

        public BairroViewHolder(@NonNull View itemView) {
            super(itemView);
            this.txtNomeBairro = itemView.findViewById(R.id.txt_nome_bairro);
            this.frameLayout = itemView.findViewById(R.id.frame_item);
            this.imgDeletar = itemView.findViewById(R.id.img_deltar_bairro);
        }
    }

    /**
     * Takes only an ArrayList and notifies, so the rows redraw immediately.
     */
    public void setData(ArrayList<BoletimBairroResponse> bairrosListaPrincipal) {
        this.bairrosListaPrincipal = bairrosListaPrincipal;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setData runs, the list is null and no rows show.
        if (bairrosListaPrincipal == null)
            return 0;

        return bairrosListaPrincipal.size();
    }
}
