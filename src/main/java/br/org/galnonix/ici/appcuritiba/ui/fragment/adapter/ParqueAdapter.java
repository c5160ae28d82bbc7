/*
 * Shows a list of parks as RecyclerView rows with name and distance text, and highlights one
 * selected row. setData supplies the list. The selected index starts from the constructor and
 * changes on each row click, and every click also reports the park and its index to the listener.
 * When atualizar is true, a click redraws all rows so that only the selected row is bold in the
 * pmc_app_claro1 color. setLimparSelecao(true) makes later binds clear the row background and skip
 * that styling until the next click.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.util.List;

public class ParqueAdapter extends RecyclerView.Adapter<ParqueAdapter.ParqueViewHolder> {
    private final ParqueAdapter.ParqueAdapterListener listener;
    private List<ParqueResponse> parqueResponse;
    private final Activity activity;
    private final boolean atualizar;
    private boolean limparSelecao = false;
    /**
     * Index of the selected row; when atualizar is true, the row whose position equals it gets the
     * highlight.
     */
    private int row_index;
    private final String colorSeparador;

    public ParqueAdapter(ParqueAdapter.ParqueAdapterListener listener, Activity activity, boolean atualizar, int row_index, String colorSeparador) {
        this.listener = listener;
        this.activity = activity;
        this.atualizar = atualizar;
        this.row_index = row_index;
        this.colorSeparador = colorSeparador;
    }

    @NonNull
    @Override
    public ParqueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(Constants.activity)
                .inflate(R.layout.template_parque_item, parent, false);
        return new ParqueAdapter.ParqueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ParqueViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ParqueResponse parque = parqueResponse.get(position);
        holder.txtNomeParque.setText(parque.nomeParque);
        String txt = parque.distancia + " de distância";
        holder.txtDistancia.setText(txt);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored before notifying so the full rebind compares every row
                // against the new value. For example, with row 2 selected, tapping row 5 turns row
                // 5 bold and returns row 2 to app_titulo with normal weight.
                row_index = position;
                if (atualizar)
                    notifyDataSetChanged();
                // A click ends clear-selection mode, so later binds style rows again.
                limparSelecao = false;
                listener.onSelectParque(parqueResponse.get(row_index), row_index);
            }
        });
        // Clear mode takes precedence over the highlight branch; when atualizar is false, neither
        // branch changes text color or weight.
        if (limparSelecao)
            holder.content.setBackgroundColor(0);
        else if (atualizar) {
            if (row_index == position) {
                holder.txtNomeParque.setTextColor(this.activity.getResources().getColor(R.color.pmc_app_claro1));
                holder.txtNomeParque.setTypeface(holder.txtNomeParque.getTypeface(), Typeface.BOLD);
            } else {
                holder.txtNomeParque.setTextColor(this.activity.getResources().getColor(R.color.app_titulo));
                holder.txtNomeParque.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        if (parqueResponse != null && parqueResponse.size() > 0)
            return this.parqueResponse.size();
        return 0;
    }

    class ParqueViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtNomeParque;
        private final TextView txtDistancia;
        private final View separador;
        private final View content;

        public ParqueViewHolder(@NonNull View itemView) {
            super(itemView);
            this.txtNomeParque = itemView.findViewById(R.id.txt_nome_parque);
            this.txtDistancia = itemView.findViewById(R.id.txt_distancia);
            this.content = itemView.findViewById(R.id.item_content);
            this.separador = itemView.findViewById(R.id.view_separador);
        }
    }

    /**
     * Replaces the list reference without calling notify, so rows change only on the next notify
     * or rebind.
     */
    public void setData(List<ParqueResponse> parqueResponse) {
        this.parqueResponse = parqueResponse;
    }

    public void setLimparSelecao(boolean limparSelecao) {
        this.limparSelecao = limparSelecao;
    }

    public interface ParqueAdapterListener {
        void onSelectParque(ParqueResponse parque, int position);
    }
}
