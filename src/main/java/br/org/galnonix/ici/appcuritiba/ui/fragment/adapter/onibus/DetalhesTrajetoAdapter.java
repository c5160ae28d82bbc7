/*
 * Lists the steps of a route's first leg as a vertical timeline, one row per step, and reports the
 * start coordinates of a tapped row to a listener. setRotas loads the steps and refreshes the
 * list. onBindViewHolder draws each step either as a bus row, coloured from the matching local
 * line record, or as a walking row. Rows also read their neighbours: the last row adds the final
 * destination, and a walking row that follows a bus ride shows where that ride ended. Each row
 * keeps its start position as a view tag, so the click handler can pass it on without looking the
 * step up again.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.icilibrary.controller.client.google.Legs;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.google.Steps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DetalhesTrajetoAdapter extends RecyclerView.Adapter<DetalhesTrajetoAdapter.MyViewHolder> {

    /**
     * May be null; clicks are then ignored.
     */
    private final DetalhesTrajetoListener listener;
    private List<Steps> listaPassos = new ArrayList<>();
    /**
     * Leg whose steps are listed; its departure and arrival data also fill the first and last
     * rows.
     */
    private Legs trechos;
    private Rotas rotas;

    public DetalhesTrajetoAdapter(DetalhesTrajetoListener listener) {
        this.listener = listener;
    }

    public void setRotas(Rotas rotas) {

        this.rotas = rotas;

        // Only the first leg is shown and any further legs are ignored. An empty legs list throws
        // after rotas has already been replaced.
        trechos = rotas.legs.get(0);
        listaPassos = trechos.steps;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_detalhe_trajeto, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int ind) {

        Steps passo = listaPassos.get(ind);

        LatLng posicao = new LatLng(passo.start_location.lat, passo.start_location.lng);
        // The start coordinates are stored on the clickable layout so that onClick can read them
        // back from the tapped view.
        holder.layoutDetalheTrajeto.setTag(posicao);

        // A step counts as a bus ride only when it has transit details and its mode is "TRANSIT".
        // The same test is applied to the previous step further down.
        boolean ehLinha = passo.transit_details != null && passo.travel_mode.equals("TRANSIT");

        // The last row also carries the end marker. Its time is the ride's arrival when the last
        // step is a bus ride, and otherwise the leg's arrival time.
        if (ind == getItemCount() - 1) {

            holder.txtHorarioFim.setVisibility(View.VISIBLE);
            holder.txtPontoFinal.setVisibility(View.VISIBLE);
            holder.imgFimTrajeto.setVisibility(View.VISIBLE);

            holder.txtHorarioFim.setText((ehLinha ? passo.transit_details.arrival_time : trechos.arrival_time).text);
            holder.txtPontoFinal.setText("Destino Final");
            holder.imgFimTrajeto.setImageResource(R.drawable.ponto_final);

        } else {

            // Hidden explicitly because holders are recycled, and a holder may have shown the end
            // marker before.
            holder.txtHorarioFim.setVisibility(View.GONE);
            holder.txtPontoFinal.setVisibility(View.GONE);
            holder.imgFimTrajeto.setVisibility(View.GONE);
        }

        if (ehLinha) {

            // Colour, icons and the displayed id and name come from the local line record matched
            // by the step's short line name.
            final LinhaOnibus info = LinhaOnibus.getLinhaById(passo.transit_details.line.short_name);
            final int cor_fundo = info.getCorLinha();

            holder.imgInicioTrajeto.setImageResource(info.getIconeInicial());
            holder.imgTipoTrajeto.setImageResource(info.getIconeLinha());

            ((CardView)holder.viewNomeLinha).setCardBackgroundColor(cor_fundo);
            holder.txtNomeLinha.setText(info.id + " - " + info.nome);
            holder.txtTrajeto.setText("Sentido: " + passo.transit_details.headsign);

            // Remove the unit suffix from the duration text
            String duracao = passo.duration.text;
            // Drops exactly the last four characters. A duration text shorter than four characters
            // makes substring throw.
            duracao = duracao.substring(0,duracao.length()-4);

            final int paradas = passo.transit_details.num_stops;
            // For example, 0 stops gives "sem paradas" and 3 stops gives "3 parada(s)".
            final String qtdParadas = paradas > 0 ? paradas + " parada(s)" : "sem paradas";
            holder.txtTempoTrajeto.setText("Cerca de " + duracao + ", " + qtdParadas );

            holder.txtPontoInicial.setText(passo.transit_details.departure_stop.name);

            holder.viewNomeLinha.setVisibility(View.VISIBLE);
            holder.imgTracadoTrajetoLinha.setVisibility(View.VISIBLE);
            holder.imgTracadoTrajeto.setVisibility(View.GONE);
            holder.imgTracadoTrajetoLinha.setBackgroundColor(cor_fundo);

            holder.txtHorarioInicio.setText(passo.transit_details.departure_time.text);

        } else {
            // Walking rows only get a start time and place from context. The first row uses the
            // leg's departure time and start address, and a later row uses the arrival stop and
            // time of a bus ride just before it.
            if (ind == 0) {

                holder.txtHorarioInicio.setVisibility(View.VISIBLE);
                holder.txtHorarioInicio.setText(trechos.departure_time.text);
                holder.txtPontoInicial.setVisibility(View.VISIBLE);
                holder.txtPontoInicial.setText(trechos.start_address);

            } else {

                Steps passoAnterior = listaPassos.get(ind - 1);
                if (passoAnterior.transit_details != null && passoAnterior.travel_mode.equals("TRANSIT")) {

                    holder.txtPontoInicial.setVisibility(View.VISIBLE);
                    holder.txtHorarioInicio.setVisibility(View.VISIBLE);
                    holder.txtHorarioInicio.setText(passoAnterior.transit_details.arrival_time.text);
                    holder.txtPontoInicial.setText(passoAnterior.transit_details.arrival_stop.name);
                }
            }
            holder.imgTracadoTrajeto.setVisibility(View.VISIBLE);
            holder.imgTracadoTrajetoLinha.setVisibility(View.GONE);

            holder.viewNomeLinha.setVisibility(View.GONE);

            holder.txtTrajeto.setText("A pé");
            holder.imgInicioTrajeto.setImageResource(R.drawable.ponto_inicial);
            // Walking rows show the untrimmed duration text followed by the distance, while bus
            // rows show a trimmed duration and a stop count.
            holder.txtTempoTrajeto.setText("Cerca de "+passo.duration.text + ", " + passo.distance.text);
            holder.imgTipoTrajeto.setImageResource(R.drawable.icn_andar_ate);

        }
    }

    @Override
    public int getItemCount() {

        return listaPassos.size();
    }

    /**
     * Looks up all row views once per holder. Only the detail layout is made clickable.
     */
    protected class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final TextView txtHorarioInicio, txtHorarioFim, txtPontoInicial, txtPontoFinal, txtNomeLinha, txtTrajeto, txtTempoTrajeto;
        private final ImageView imgTipoTrajeto, imgTracadoTrajeto, imgTracadoTrajetoLinha, imgInicioTrajeto,imgFimTrajeto;
        private final View viewNomeLinha, layoutDetalheTrajeto;

        private MyViewHolder(final View view) {
            super(view);

            txtHorarioInicio = (TextView) view.findViewById(R.id.txtHorarioInicio);
            txtHorarioFim = (TextView) view.findViewById(R.id.txtHorarioFim);
            txtPontoInicial = (TextView) view.findViewById(R.id.txtPontoInicial);
            txtPontoFinal = (TextView) view.findViewById(R.id.txtPontoFinal);
            txtNomeLinha = (TextView)view.findViewById(R.id.linha);
            viewNomeLinha = view.findViewById(R.id.card_nome_linha_onibus);
            txtTrajeto = (TextView)view.findViewById(R.id.txtTrajeto);
            txtTempoTrajeto = (TextView)view.findViewById(R.id.txtTempoTrajeto);
            imgTipoTrajeto = (ImageView)view.findViewById(R.id.imgTipoTrajeto);
            imgTracadoTrajeto = (ImageView)view.findViewById(R.id.imgTracadoTrajeto);
            imgTracadoTrajetoLinha = (ImageView)view.findViewById(R.id.imgTracadoTrajetoLinha);
            imgInicioTrajeto = (ImageView)view.findViewById(R.id.imgInicioTrajeto);
            imgFimTrajeto = (ImageView)view.findViewById(R.id.imgFimTrajeto);
            layoutDetalheTrajeto = view.findViewById(R.id.layoutDetalhe);

            layoutDetalheTrajeto.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view)
        {
            if( listener != null){

                // The tag was set when this holder was last bound, so the reported position
                // belongs to the step currently shown.
                listener.onDetalheClick((LatLng) view.getTag());
            }
        }
    }

    /**
     * Receives the start coordinates of the tapped step.
     */
    public interface DetalhesTrajetoListener {
        void onDetalheClick(final LatLng posicao);
    }
}
