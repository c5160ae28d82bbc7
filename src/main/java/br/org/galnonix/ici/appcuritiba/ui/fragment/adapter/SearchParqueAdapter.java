/*
 * Lists parks as search-result rows in the address item layout, showing each park's toString text
 * with the layout's second text part hidden. setParque swaps in a list and redraws. Each
 * ViewHolder handles its own click and passes the park at its current layout position to the
 * listener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchParqueAdapter extends RecyclerView.Adapter {
    public SearchParqueListener listener;

    public interface SearchParqueListener {
        void onSelectParque(ParqueResponse parque);
    }

    public SearchParqueAdapter(SearchParqueListener listener) {
        this.listener = listener;
    }

    private List<ParqueResponse> dados = new ArrayList<ParqueResponse>();

    public void setParque(List<ParqueResponse> dados) {
        // Null becomes an empty list, so counting and indexing need no null checks.
        this.dados = dados == null ? new ArrayList<ParqueResponse>() : dados;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_busca_endereco_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (dados != null)
            return dados.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParqueResponse parque = dados.get(position);
        View parte2 = holder.itemView.findViewById(R.id.endereco_auto_complete_pt2);
        // The second part is hidden on every bind, before the null check, so it stays gone even on
        // a null entry's row.
        parte2.setVisibility(View.GONE);
        if (parque != null) {
            TextView temp = holder.itemView.findViewById(R.id.endereco_auto_complete);
            temp.setText(parque.toString());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when the listener is null; the lookup uses the layout position at
            // tap time.
            if (listener != null) {
                ParqueResponse parque = dados.get(this.getLayoutPosition());
                listener.onSelectParque(parque);
            }
        }
    }
}
