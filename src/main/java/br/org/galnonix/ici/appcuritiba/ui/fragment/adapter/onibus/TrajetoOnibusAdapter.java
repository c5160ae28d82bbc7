/*
 * Lists the stops of one bus line along its route, each drawn as a line segment and a stop circle
 * in the line's color, followed by "sequence - name". Each item is a map Marker whose tag holds
 * its PontoOnibus, so the list follows the markers given by setDados. setSelected marks one stop,
 * which is drawn with a filled circle and bold name when rows are next bound. A row click sends
 * the clicked marker's stop to the listener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibus;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class TrajetoOnibusAdapter extends RecyclerView.Adapter {

    /**
     * Set to an empty list in the constructor. setDados ignores null, so the previous list stays.
     */
    private List<Marker> dados = null;
    private final TrajetoAdapterListener listener;
    private final LinhaOnibus linhaOnibus;


    private LayoutInflater inflater;

    /**
     * setSelected does not refresh, so rows only change the next time they bind, for example after
     * setDados.
     */
    private PontoOnibus selected;

    public void setSelected(PontoOnibus pontoonibus) {
        this.selected = pontoonibus;
    }

    public void setDados(List<Marker> dados) {
        if (dados != null) {
            this.dados = dados;
            notifyDataSetChanged();
        }
    }

    public TrajetoOnibusAdapter(TrajetoAdapterListener listener, LinhaOnibus linhaOnibus) {
        this.listener = listener;
        this.linhaOnibus = linhaOnibus;
        this.dados = new ArrayList<>();
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.fragment_trajeto_onibus_item, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        // Markers with no PontoOnibus tag skip all of the binding below.
        PontoOnibus ponto = (PontoOnibus) dados.get(position).getTag();
        if (ponto != null) {
            ((TextView) v.findViewById(R.id.nome)).setText(ponto.sequencia + " - " + ponto.nome);
            ((ViewHolder) holder).linha.setBackgroundColor(linhaOnibus.getCorLinha());
            ((ViewHolder) holder).parada.setStroke(Util.dpToPx(2), linhaOnibus.getCorLinha());
            // Only the stop whose pontoId matches the selected one gets a filled circle and bold
            // name. Every other row is reset to white and normal, which clears styling left on a
            // recycled holder.
            if (selected != null && ponto.pontoId == selected.pontoId) {

                ((ViewHolder) holder).parada.setColor(linhaOnibus.getCorLinha());
                ((TextView) v.findViewById(R.id.nome)).setTypeface(null, Typeface.BOLD);

            } else {
                ((ViewHolder) holder).parada.setColor(Color.WHITE);
                ((TextView) v.findViewById(R.id.nome)).setTypeface(null, Typeface.NORMAL);

            }
        }
    }

    @Override
    public int getItemCount() {
        return dados != null ? dados.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final GradientDrawable parada;
        private final View linha;

        public ViewHolder(View itemView) {
            super(itemView);
            // The stop circle is the parada view's background, and it must be a GradientDrawable
            // for this cast. Binding recolors its fill and stroke.
            parada = (GradientDrawable) ((View) itemView.findViewById(R.id.parada)).getBackground();
            linha = itemView.findViewById(R.id.linha);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Picks the marker at the holder's layout position and passes its tag, cast to
                // PontoOnibus, to the listener with true.
                Marker marker = dados.get(getLayoutPosition());
                listener.onSelectPontoOnibus((PontoOnibus) marker.getTag(), true);
            }
        }
    }

    public interface TrajetoAdapterListener {
        void onSelectPontoOnibus(PontoOnibus ponto, boolean b);
    }

}
