/*
 * Shows the events in a BoletimResponse's boletim list as rows with an icon, title, time,
 * neighbourhood and description. A tapped event goes to AdapterListener.onSelected with position 0
 * and the row layout id. setData stores the response without redrawing, so the adapter must be
 * refreshed afterwards for the rows to change.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimEventosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

public class BoletimTransitoAdapter extends RecyclerView.Adapter<BoletimTransitoAdapter.BoletimTransitoViewHolder> {


    private BoletimResponse boletimResponse;
    private final AdapterListener listener;

    public BoletimTransitoAdapter(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public BoletimTransitoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(Constants.activity).inflate(R.layout.template_boletim_transito_item, parent, false);
        BoletimTransitoViewHolder viewholderEvento = new BoletimTransitoViewHolder(v);
        return viewholderEvento;
    }

    @Override
    public void onBindViewHolder(BoletimTransitoViewHolder holder, int position) {
        // The position indexes boletim directly. getItemCount returns 0 when the response or its
        // list is null, so no bind happens then.
        BoletimEventosResponse eventoResponseItem = boletimResponse.boletim.get(position);

        holder.imgBoletim.setImageResource(eventoResponseItem.getIcon(true));
        holder.txtTituloBoletim.setText(eventoResponseItem.titulo);
        holder.txtHorarioBoletim.setText(eventoResponseItem.horaEvento);
        holder.txtBairroBoletim.setText(eventoResponseItem.bairro);
        // The text gets a leading dash, so an informe of "Via bloqueada" is shown as "- Via
        // bloqueada".
        holder.txtDescricaoBoletim.setText("- " + eventoResponseItem.informe);
        holder.itemView.setTag(eventoResponseItem);
    }

    @Override
    public int getItemCount() {
        if (boletimResponse != null && boletimResponse.boletim != null){
            return boletimResponse.boletim.size();
        }
        return 0;
    }

    public void setData(BoletimResponse dados) {
        boletimResponse = dados;
    }

    class BoletimTransitoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgBoletim;
        public TextView txtTituloBoletim, txtHorarioBoletim, txtBairroBoletim, txtDescricaoBoletim;

        public BoletimTransitoViewHolder(View v) {
            super(v);
            imgBoletim = v.findViewById(R.id.img_boletim);
            txtTituloBoletim = v.findViewById(R.id.txt_titulo_boletim);
            txtHorarioBoletim = v.findViewById(R.id.txt_horario_boletim);
            txtBairroBoletim = v.findViewById(R.id.txt_bairro_boletim);
            txtDescricaoBoletim = v.findViewById(R.id.txt_descricao_boletim);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            BoletimEventosResponse boletimEventosResponse = (BoletimEventosResponse) view.getTag();
            // The position is always 0, so the listener tells events apart only by the object and
            // the layout id.
            listener.onSelected(boletimEventosResponse, 0, R.layout.template_boletim_transito_item);
        }
    }
}
