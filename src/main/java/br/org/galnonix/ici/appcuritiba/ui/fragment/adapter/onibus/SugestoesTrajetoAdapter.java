/*
 * Shows suggested trip routes (Rotas) as cards, each with the trip length in minutes, a departure
 * line and a strip of step views. setRotas swaps the route list. onBindViewHolder fills the header
 * from the first leg, then setPassos rebuilds the steps and may overwrite the header with the
 * first transit step's stop and time. A card click sends the card's position, stored as a tag on
 * bind, to the listener and refreshes all cards.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.icilibrary.controller.client.google.Legs;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.google.Steps;

import java.util.ArrayList;
import java.util.List;

public class SugestoesTrajetoAdapter extends RecyclerView.Adapter<SugestoesTrajetoAdapter.MyViewHolder> {
    private final SugestoesTrajetoListener listener;
    /**
     * Starts empty in the constructor and is replaced by reference in setRotas; getItemCount also
     * handles null.
     */
    private List<Rotas> listaRotas;
    private final Context context;


    public SugestoesTrajetoAdapter(Context context, SugestoesTrajetoListener listener) {
        this.listener = listener;
        this.context = context;
        listaRotas = new ArrayList<>();

    }

    public void setRotas(List<Rotas> listaRotas, int posicao) {
        this.listaRotas = listaRotas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_rotas_onibus_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Rotas rota = listaRotas.get(position);
        // Integer division by 60 truncates, so a value of 1799 shows 29. The text is the bare
        // number.
        holder.txtViagemEstimada.setText(rota.legs.get(0).duration.value / 60 + "");
        // Default header taken from the first leg; setPassos replaces it when the route has a
        // transit step.
        holder.txtInforRotas.setText(Html.fromHtml("Parte às <b>" + rota.legs.get(0).departure_time.text + "h</b> de <b>" + rota.legs.get(0).start_address + "</b>"));

        // Reset on each bind because holders are recycled; onClick reads it back as the card
        // position.
        holder.layoutTrajeto.setTag(position);


        setPassos(holder, rota);

    }

    /**
     * Clears and refills the steps container on every bind, since a recycled holder still holds
     * the previous route's views. Each step of each leg, in order, adds one view.
     */
    private void setPassos(MyViewHolder holder, Rotas rota) {
        //criar views
        holder.layoutPassos.removeAllViews();
        // Ensures only the first transit step found across all legs rewrites the header.
        boolean setNameParada = false;
        for (Legs legs : rota.legs) {
            for (int i = 0; i < legs.steps.size(); i++) {
                Steps passo = legs.steps.get(i);

                // A step counts as a bus line only when it has transit details and travel mode
                // TRANSIT. Every other step gets the generic step view.
                if (passo.transit_details != null && passo.travel_mode.equals("TRANSIT")) {
                    if (!setNameParada) {
                        holder.txtInforRotas.setText(Html.fromHtml("Parte às <b>" + passo.transit_details.departure_time.text + "h</b> de <b>" + passo.transit_details.departure_stop.name + "</b>"));
                        setNameParada = true;
                    }

                    //linha
                    LinearLayout viewLInha = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_rotas_onibus_onibus_item, null);
                    // The line's card color and icon come from the LinhaOnibus found by the step's
                    // short line name.
                    LinhaOnibus linhaOnibus = LinhaOnibus.getLinhaById(passo.transit_details.line.short_name);
                    ((TextView) viewLInha.findViewById(R.id.txtNumeroLinha)).setText(passo.transit_details.line.short_name);
                    ((CardView) viewLInha.findViewById(R.id.card_nuermo_linha)).setCardBackgroundColor(linhaOnibus.getCorLinha(linhaOnibus.categoria));
                    ((ImageView) viewLInha.findViewById(R.id.imgTipoTrajeto)).setImageResource(linhaOnibus.getIconeLinha());

                    // Dots are hidden after the last step of each leg, not only the last of the
                    // whole route, so a two-leg route shows two dotless ends.
                    if (i == legs.steps.size() - 1)
                        viewLInha.findViewById(R.id.dots_proximo_ponto).setVisibility(View.GONE);

                    holder.layoutPassos.addView(viewLInha);
                } else {
                    //passos
                    LinearLayout viewPasso = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_rotas_onibus_passos_item, null);
                    // Same rule as for line views: the last step of a leg gets no dots.
                    if (i == legs.steps.size() - 1)
                        viewPasso.findViewById(R.id.dots_proximo_ponto).setVisibility(View.GONE);
                    holder.layoutPassos.addView(viewPasso);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return listaRotas == null ? 0 : listaRotas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final CardView layoutTrajeto;
        private final TextView txtViagemEstimada;
        private final TextView txtInforRotas;
        private final LinearLayout layoutPassos;

        public MyViewHolder(View itemView) {
            super(itemView);

            layoutTrajeto = itemView.findViewById(R.id.layoutTrajeto);
            // The whole card is the click target; its tag holds the position set on bind.
            layoutTrajeto.setOnClickListener(this);

            txtViagemEstimada = itemView.findViewById(R.id.txtViagemEstimada);

            txtInforRotas = itemView.findViewById(R.id.txt_informcao_rota);

            layoutPassos = itemView.findViewById(R.id.layoutPassos);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reads the position stored in onBindViewHolder. The refresh after the callback
                // runs only when a listener is set.
                int posicao = (int) v.getTag();
                listener.onClickTrajetoListener(posicao, true);
                notifyDataSetChanged();
            }

        }
    }


    public interface SugestoesTrajetoListener {
        /**
         * Receives the tapped card's position; from this adapter the flag is always true.
         */
        void onClickTrajetoListener(int posicao, boolean true1);
    }


}
