/*
 * Shows a fixed row of five person icons that mark a park's occupancy level. setData stores how
 * many icons are filled and asks for a full rebind. onBindViewHolder gives positions below that
 * count the active icon and the rest the inactive one. Views are inflated from Constants.activity,
 * not from the parent's context.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

public class NivelOcupacaoParqueAdapter extends RecyclerView.Adapter {
    private int volumeOcupacao;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(Constants.activity).inflate(R.layout.template_nivel_ocupacao_parque, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // For example, with volumeOcupacao 3, positions 0 to 2 are active and 3 to 4 inactive; a
        // value of 5 or more fills all five, and 0 or less fills none. Every bind sets one of the
        // two images, so a recycled view does not keep an old icon.
        if(position >= volumeOcupacao){
            ((ImageView)holder.itemView.findViewById(R.id.img_boneco_nivel_ocupacao)).setImageResource(R.drawable.icn_ocupacao_inativo);
        }
        if(position < volumeOcupacao){
            ((ImageView)holder.itemView.findViewById(R.id.img_boneco_nivel_ocupacao)).setImageResource(R.drawable.icn_ocupacao_ativo);
        }
        holder.itemView.setTag(position);
    }

    public void setData(final int volumeOcupacao) {
        this.volumeOcupacao = volumeOcupacao;
        // A full refresh is used because any of the five slots may change state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always five slots, whatever the occupancy value.
        return 5;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            // click listener no item
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Definir interface com método para click do item
     */
    public interface NivelOcupacaoParqueListener {
        void onSelectNivelOcupacaoParque(IntegradoResponse integradoResponse);
    }
}
