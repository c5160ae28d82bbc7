/*
 * Shows a line's bus stops (PontoOnibusHorario) as single-choice rows, with a parallel list of
 * flags marking the selected one. fetchPontosOnibus swaps the data and resets the flags so the
 * first row is selected. onBindViewHolder paints each row from its flag and stores the row's
 * position as a view tag. A click reads that tag back, moves the selection there, redraws all rows
 * and passes the row and its name TextView to the listener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibusHorario;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PontosLinhaAdapter extends RecyclerView.Adapter<PontosLinhaAdapter.MyViewHolder> {

    /**
     * Replaced by reference in fetchPontosOnibus. Until then it is empty, so getItemCount returns
     * 0 and no row binds.
     */
    private List<PontoOnibusHorario> pontosOnibus = new ArrayList<>();
    private final PontoClickListener listener;
    /**
     * Holds one flag per stop, with the same indexes as pontosOnibus, and it must be rebuilt
     * whenever that list changes because onBindViewHolder reads it by position.
     */
    private final List<Boolean> listSelected = new ArrayList<>();
    private final BaseActivity activity;

    public PontosLinhaAdapter(BaseActivity activity, PontoClickListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Rebuilds the flags to the new size, so three stops give true, false, false. An empty list
     * gives no flags and no selection.
     */
    public void fetchPontosOnibus(List<PontoOnibusHorario> pontos) {
        pontosOnibus = pontos;
        listSelected.clear();
        for (int i = 0; i < pontos.size(); i++) {
            if (i == 0) { // Primeiro item sempre selecionado
                listSelected.add(true);
            } else {
                listSelected.add(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public PontosLinhaAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ponto_onibus, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PontoOnibusHorario ponto = pontosOnibus.get(position);

        holder.txtNomePonto.setText(ponto.ponto);

        // Esconde a distância
        holder.txtDistancia.setVisibility(View.GONE);

        boolean selected = listSelected.get(position);
        holder.layoutItem.setSelected(selected);
        // Selected rows get white text and the rest the normal text color; setSelected on the row
        // follows the same flag.
        holder.txtNomePonto.setTextColor(selected ? activity.getResources().getColor(R.color.sac_white) : activity.getResources().getColor(R.color.text));
        // Stored on every bind because a recycled holder shows different rows; onClick reads it
        // back to learn which stop was tapped.
        holder.layoutItem.setTag(R.id.tag_position, position);
    }

    @Override
    public int getItemCount() {
        return pontosOnibus.size();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView txtNomePonto;
        protected TextView txtDistancia;
        protected LinearLayout layoutItem;

        protected MyViewHolder(View v) {
            super(v);

            txtNomePonto = v.findViewById(R.id.txtNomePonto);
            txtDistancia = v.findViewById(R.id.txtDistancia);
            layoutItem = v.findViewById(R.id.layoutItem);
            // The plain tag holds the name TextView and tag_position holds the index, so the one
            // row view carries both values onClick needs.
            layoutItem.setTag(txtNomePonto);
            layoutItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag(R.id.tag_position);
            //desmarca todos os selecionados e seleciona o clicado
            for (int i = 0; i < listSelected.size(); i++) {

                // Clearing and setting happen in one pass, so flags true, false, false with pos 2
                // become false, false, true.
                if (listSelected.get(i)) {
                    listSelected.set(i, false);
                }
                if (i == pos) {
                    listSelected.set(i, true);
                }
            }
            // Redraws every row, since both the old and the new selected row change color.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onPontoClickListener(v, (TextView) v.getTag());
            }
        }
    }

    public interface PontoClickListener {
        void onPontoClickListener(View v, TextView txt);
    }


}
