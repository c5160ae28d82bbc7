/*
 * Lists neighbourhoods (BoletimBairroResponse) with a name and a checked or unchecked icon,
 * supports filtering by name, and reports row taps to AdapterListener.onSelected with the adapter
 * position and the row layout id. Two lists are kept: dados holds the full set from setData, and
 * dadosFiltrados holds the rows shown, which getFilter's publishResults replaces. When
 * validarVinculado is on, binding a row recomputes its vinculado flag against bairrosVinculados
 * and writes the result into the model object itself. The two setters for those fields don't
 * redraw, so they take effect at the next bind.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class BoletimBairrosAdapter extends RecyclerView.Adapter<BoletimBairrosAdapter.ViewHolder> implements Filterable {

    private final AdapterListener listener;
    private List<BoletimBairroResponse> dados = new ArrayList<>();
    private List<BoletimBairroResponse> bairrosVinculados;

    /**
     * Stays null until setData; getItemCount returns 0 in that case.
     */
    private List<BoletimBairroResponse> dadosFiltrados;
    private boolean validarVinculado;

    public BoletimBairrosAdapter(AdapterListener listener) {
        this.listener = listener;
    }

    public void setValidarVinculado(boolean validarVinculado) {
        this.validarVinculado = validarVinculado;
    }

    public void setBairrosVinculados(List<BoletimBairroResponse> bairrosVinculados) {
        this.bairrosVinculados = bairrosVinculados;
    }

    /**
     * Both lists get the same reference, so the full list is shown until a filter publishes a
     * subset.
     */
    public void setData(List<BoletimBairroResponse> lista){
        if (lista != null){
            dados = lista;
            dadosFiltrados = lista;
        }else{
            dados = new ArrayList<>();
            dadosFiltrados = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(Constants.activity).inflate(R.layout.template_boletim_bairros, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BoletimBairroResponse bairro = dadosFiltrados.get(position);

        holder.mNomeBairro.setText(bairro.nomeBairro);
        // The loop leaves vinculado true if any linked id matches and false otherwise. For
        // example, with linked ids 3 and 7 and a row with id 7, the first pass sets false and the
        // second sets true and stops. A null or empty linked list leaves the flag as it was.
        if (validarVinculado){
            if (bairrosVinculados != null && bairrosVinculados.size() > 0){
                for(BoletimBairroResponse vinculado : bairrosVinculados){
                    if (vinculado.idBairro == bairro.idBairro) {
                        bairro.vinculado = true;
                        break;
                    }else{
                        bairro.vinculado = false;
                    }
                }
            }
        }

        // Both branches set an icon, so a recycled row never keeps the previous row's check state.
        if (bairro.vinculado){
            holder.mIconeSelecionado.setImageResource(R.drawable.icn_check_selecao_ativo);
        }else {
            holder.mIconeSelecionado.setImageResource(R.drawable.icn_check_selecao_inativo);
        }

        // ViewHolder.onClick reads this tag.
        holder.itemView.setTag(bairro);
    }

    @Override
    public int getItemCount() {
        if (dadosFiltrados != null){
            return dadosFiltrados.size();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this off the main thread. Both the query and the names are
                // lowercased and trimmed, so " CEN" matches "Centro". An empty query returns the
                // full list itself, not a copy.
                String str = charSequence.toString();
                List<BoletimBairroResponse> resultado;
                if (str.isEmpty()) {
                    // Only builds the result here; the field is assigned in publishResults.
                    resultado = dados;
                } else {
                    List<BoletimBairroResponse> filteredList = new ArrayList<>();
                    for (BoletimBairroResponse row : dados) {

                        if (row.nomeBairro.toLowerCase().trim().contains(str.toLowerCase().trim())) {
                            filteredList.add(row);
                        }
                    }

                    resultado = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultado;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter calls this on the main thread. It swaps the shown list and redraws every
                // row.
                dadosFiltrados = (ArrayList<BoletimBairroResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mNomeBairro;
        private final ImageView mIconeSelecionado;

        public ViewHolder(View view) {
            super(view);
            mNomeBairro = view.findViewById(R.id.txt_nome_bairro);
            mIconeSelecionado = view.findViewById(R.id.img_selecioando);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            BoletimBairroResponse bairro = (BoletimBairroResponse) view.getTag();
            if (listener != null) {
                // The position is within the filtered list, not within dados.
                listener.onSelected(bairro, getAdapterPosition(), R.layout.template_boletim_bairros);
            }
        }
    }
}
