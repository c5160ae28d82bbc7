/*
 * Lists bus lines matching a text filter and a flag, lets the user open a line or toggle it as a
 * favourite, and switches between the list and an empty-result message. setDados reloads from
 * LinhaOnibus only when its inputs change or a reset is asked for, and it toggles the visibility
 * of the two views. Row clicks either report the line to the listener or flip its favourite state.
 * In the second case the row is redrawn, or the whole list is reloaded while the flag is set.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;

import java.util.ArrayList;
import java.util.List;

public class LinhaOnibusAdapter extends RecyclerView.Adapter {

    /**
     * Shown when the reload finds lines and hidden when it finds none, always the opposite of
     * msgNot.
     */
    private final RecyclerView mRecyclerView;
    private final View msgNot;
    private String filtro = "";
    public LinhaOnibusAdapterListener listener;
    /**
     * Last value passed as first to setDados. It decides both whether a reload is needed and how a
     * favourite toggle refreshes the list.
     */
    private boolean favorita = false;
    private List<LinhaOnibus> dados;

    public LinhaOnibusAdapter(LinhaOnibusAdapterListener listener, View msgNot, RecyclerView mRecyclerView) {

        this.mRecyclerView = mRecyclerView;
        this.msgNot = msgNot;
        this.listener = listener;

        dados = new ArrayList<>();
    }

    /**
     * Reloads only when forced, when the filter changes, or when the favourites flag changes;
     * otherwise returns true. Returns false only when the reload yields no lines. An exception
     * also returns true, empties the list and leaves the message visibility as it was.
     */
    public boolean setDados(String filtro, boolean first, boolean reset) {

        // For example, a repeated call with the same filter and flag and reset false does nothing
        // and returns true.
        if (reset || !this.filtro.equals(filtro) || first != favorita) {

            this.filtro = filtro;
            this.favorita = first;

            this.dados = new ArrayList<>();

            try {
                this.dados = LinhaOnibus.getListLinhaByFiltro(filtro, first);
                notifyDataSetChanged();

                int qtdItens = 0;
                // The loader may return null, which is treated like an empty result.
                if(this.dados != null && this.dados.size() > 0){

                    qtdItens = this.dados.size();
                }

                if(qtdItens > 0){

                    msgNot.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    return true;

                } else {

                    msgNot.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);

                    return false;
                }

            } catch (Exception ex) {

                ex.getStackTrace();
                notifyDataSetChanged();

                return true;
            }
        }

        return true;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(final View view) {
            super(view);

            view.setOnClickListener(this);
            view.findViewById(R.id.favoritar_linha).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int posicao = getLayoutPosition();
            final LinhaOnibus objeto = dados.get(posicao);

            if (view.getId() == R.id.favoritar_linha) {

                // The line returned by setFavorita replaces the old object in the list, so the
                // next bind shows its new star.
                final LinhaOnibus objetoFavorita = LinhaOnibus.setFavorita(objeto, !objeto.favorita);
                dados.set(posicao,objetoFavorita);

                // While the flag is set, the list is reloaded with reset true, because toggling
                // may change which lines belong in it. Otherwise only this row is redrawn.
                if (favorita) {

                    setDados(filtro,favorita,true);
                }
                else {

                    notifyItemChanged(getLayoutPosition());
                }

            } else {

                if (listener != null) {

                    listener.onSelectLinha(dados.get(getLayoutPosition()));
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_linha_onibus_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        LinhaOnibus dado = dados.get(position);

        holder.itemView.setTag(dado);
        ((ImageView) holder.itemView.findViewById(R.id.icone)).setImageResource(dado.getIconeLinha());
        ((ImageView) holder.itemView.findViewById(R.id.favorita)).setImageResource((dado.favorita? R.drawable.icn_favoritos_ativo: R.drawable.icn_favoritos_inativo));

        ((TextView) holder.itemView.findViewById(R.id.linha)).setText(dado.id+" - "+dado.nome);
    }

    @Override
    public int getItemCount() {

        // Guards against dados being null after a load.
        return dados != null ? dados.size() : 0;
    }

    public interface LinhaOnibusAdapterListener {
        public void onSelectLinha(final LinhaOnibus linha);
    }
}
