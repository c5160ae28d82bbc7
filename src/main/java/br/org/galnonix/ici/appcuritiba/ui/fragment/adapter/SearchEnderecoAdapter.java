/*
 * Lists street entries as rows that each show the entry's toString text, and reports a tapped
 * entry to the listener. setEnderecos swaps in a new list and redraws. Each ViewHolder registers
 * itself as its row's click handler and looks up the entry by its layout position at tap time.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.LogradouroBoletimResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchEnderecoAdapter extends RecyclerView.Adapter {

    private List<LogradouroBoletimResponse> dados = new ArrayList<LogradouroBoletimResponse>();
    public SearchEnderecoListener listener;

    public SearchEnderecoAdapter(SearchEnderecoListener listener) {
        this.listener = listener;
    }

    public interface SearchEnderecoListener {
        void onSelectEndereco(LogradouroBoletimResponse endereco);
    }

    public void setEnderecos(List<?> dados) {
        // Accepts a list of any element type and casts it unchecked. Null becomes an empty list,
        // so getItemCount and get keep working.
        this.dados = dados == null ? new ArrayList<LogradouroBoletimResponse>() : (List<LogradouroBoletimResponse>) dados;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_busca_endereco_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogradouroBoletimResponse endereco = dados.get(position);
        // A null entry leaves the row's text as it was.
        if(endereco != null) {
            TextView temp = holder.itemView.findViewById(R.id.endereco_auto_complete);
            temp.setText(endereco.toString());
        }
    }

    @Override
    public int getItemCount() {
        if (dados != null)
            return dados.size();
        else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing. The position is read at tap time, so it matches
            // the current list.
            if(listener != null) {
                LogradouroBoletimResponse endereco = dados.get(this.getLayoutPosition());
                listener.onSelectEndereco(endereco);
            }
        }
    }
}
