/*
 * Lists event categories, each with a switch that shows whether the category is active. Binding
 * sets the switch from the model while its listener is detached. It then attaches a listener that
 * sends a changed copy of the category to ConfiguracoesFragment.alterarStatusCategoriaEvento. The
 * last row's separator is hidden.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.evento.CategoriaEvento;
import br.org.galnonix.ici.appcuritiba.ui.fragment.configuracoes.ConfiguracoesFragment;

import java.util.List;

public class CategoriaEventoAdapter extends RecyclerView.Adapter<CategoriaEventoAdapter.MyViewHolder> {

    /**
     * Must be non-null, because getItemCount calls size on it without a check. The list is kept by
     * reference, so changes the caller makes appear after a notify.
     */
    private List<CategoriaEvento> lista;
    private ConfiguracoesFragment fragment;

    public CategoriaEventoAdapter(List<CategoriaEvento> lista, ConfiguracoesFragment fragment) {
        this.lista = lista;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLista = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.fragment_categoria_evento_item,parent,false);
        return new MyViewHolder(itemLista);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The item is looked up by the holder's binding position, and that same position decides
        // below whether the separator is shown.
        final CategoriaEvento categoriaEvento = this.lista.get(holder.getBindingAdapterPosition());
        holder.descricao.setText(categoriaEvento.descricao);
        // A recycled holder still carries the previous item's listener: it is dropped before
        // setChecked, and this item's is attached after it, so binding saves nothing.
        holder.swtTopico.setOnCheckedChangeListener(null);
        holder.swtTopico.setChecked(categoriaEvento.ativo);

        holder.swtTopico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends a new CategoriaEvento carrying the switch's new state instead of the bound
                // entry. The id, descricao and param values are carried over unchanged.
                CategoriaEvento categoriaEventoAlt = new CategoriaEvento(categoriaEvento.id, categoriaEvento.descricao, categoriaEvento.param, isChecked);
                fragment.alterarStatusCategoriaEvento(categoriaEventoAlt);
                Log.i("ConfiguracoesFragment", categoriaEvento.descricao + " : " + isChecked);
            }
        });

        // The last row hides its separator; the other rows show it again, so a recycled holder
        // does not keep it hidden.
        if (holder.getBindingAdapterPosition() == this.lista.size() -1) {
            // INVISIBLE keeps the separator's space in the layout, unlike GONE. In a list of 3,
            // only position 2 hides it.
            holder.viewSeparador.setVisibility(View.INVISIBLE);
        } else {
            holder.viewSeparador.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return this.lista.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        SwitchCompat swtTopico;
        TextView descricao;
        View viewSeparador;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            swtTopico = itemView.findViewById(R.id.switch_categoria);
            descricao = itemView.findViewById(R.id.descricao_categoria);
            viewSeparador = itemView.findViewById(R.id.view_separador);
        }
    }

}
