/*
 * Lists the entries (Lancamentos) of a transport card statement, each showing date, place and an
 * amount colored by its sign. setExtrato swaps the whole list and refreshes. Before that call the
 * list is null and the adapter reports no rows.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.List;
import java.util.Locale;

public class SaldoCartaoExtratoAdapter extends RecyclerView.Adapter<SaldoCartaoExtratoAdapter.ViewHolder> {

    /**
     * Public and set by reference in setExtrato. It stays null until then, and getItemCount treats
     * null as empty.
     */
    public List<SaldoCartaoTransporteResponse.Lancamentos> dados;

    public void setExtrato(List<SaldoCartaoTransporteResponse.Lancamentos> dados) {
        this.dados = dados;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_saldo_cartao_extrato_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mData;
        private final TextView mLocal;
        private final TextView mValor;
        private final View mDelimitador;

        public ViewHolder(View itemView) {
            super(itemView);
            mData = itemView.findViewById(R.id.data_extrato);
            mLocal = itemView.findViewById(R.id.local_extrato);
            mValor = itemView.findViewById(R.id.valor_extrato);
            mDelimitador = itemView.findViewById(R.id.viewDelimitador);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SaldoCartaoTransporteResponse.Lancamentos item = dados.get(position);
        holder.mData.setText(item.data);
        holder.mLocal.setText(item.local);
        // The pt-BR locale puts a comma before two decimals, so 12.5 shows as R$ 12,50 and -4.3 as
        // R$ -4,30.
        holder.mValor.setText("R$ " + String.format(new Locale("pt", "BR"), "%.2f", item.getValor()));
        String valor = String.format(new Locale("pt", "BR"), "%.2f",item.getValor());
        // The sign is tested on the formatted text, so a value like -0.001 that formats as -0,00
        // still turns red.
        if(valor.contains("-")){
            holder.mValor.setTextColor(Util.getColor(R.color.app_red));
        } else {
            holder.mValor.setTextColor(Util.getColor(R.color.pmc_app_claro1));
        }
    }

    @Override
    public int getItemCount() {
        return dados != null ? dados.size() : 0;
    }
}
