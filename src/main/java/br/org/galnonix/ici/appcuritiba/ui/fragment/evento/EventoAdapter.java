/*
 * Feeds a list of Evento objects to a RecyclerView as cards showing each event's name and
 * formatted date, and reports taps to an EventoAdapterListener. The list can be replaced with
 * setData, grown with addData or swapped for an empty one with reset. Binding stores each Evento
 * as its card's tag, and the holder's click handler reads it back.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.evento;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.guiaEvento.Evento;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class EventoAdapter extends RecyclerView.Adapter<EventoAdapter.ViewHolder> {

    /**
     * Starts null because the constructor never creates it; getItemCount and addData both handle
     * that case.
     */
    private List<Evento> dados;
    private final EventoAdapterListener listener;
    private final BaseFragment fragment;

    public EventoAdapter(BaseFragment fragment, EventoAdapterListener adapterListener) {
        this.fragment = fragment;
        this.listener = adapterListener;
    }

    /**
     * Stores the caller's list itself, so a later addData appends into that same caller-owned
     * list. Null becomes an empty list.
     */
    public void setData(List<Evento> dados) {
        if (dados != null) {
            this.dados = dados;
        } else {
            this.dados = new ArrayList<Evento>();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it if needed. Null or empty input adds nothing, but
     * the list is refreshed either way, so a reset(false) before it is always shown.
     */
    public void addData(List<Evento> dados) {
        if (this.dados == null) {
            this.dados = new ArrayList<>();
        }
        if (dados != null && dados.size() > 0) {
            this.dados.addAll(dados);
        }
        notifyDataSetChanged();
    }

    /**
     * Assigns a new list rather than clearing the old one, so a list earlier passed to setData is
     * left untouched.
     */
    public void reset(boolean notifica) {
        this.dados = new ArrayList<>();
        if (notifica) notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_card_evento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Evento evento = dados.get(position);
        holder.itemView.setTag(evento);
        holder.mTitulo.setText(evento.nomeEvento);
        holder.mData.setText(evento.getDataFormatada());
    }

    @Override
    public int getItemCount() {
        return dados == null ? 0 : dados.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up once per holder, so binding does not search the view tree each time.
         */
        private final TextView mTitulo;
        private final TextView mData;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitulo = itemView.findViewById(R.id.evento_titulo);
            mData = itemView.findViewById(R.id.evento_data);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final Evento evento = (Evento) v.getTag();
            listener.onSelectEvento(evento);
        }
    }

    public interface EventoAdapterListener {
        public void onSelectEvento(Evento evento);
    }

}
