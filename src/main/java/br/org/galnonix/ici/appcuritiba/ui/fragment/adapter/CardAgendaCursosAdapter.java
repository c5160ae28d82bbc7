/*
 * Lists upcoming class sessions (AgendaAprendereResponse) as cards showing the date, time, place
 * and course description. A tapped session goes to AdapterListener.onSelected with 0 for both
 * position and layout id. The list from setData is kept as given and redrawn. The bound item is
 * stored as the row tag, which is what the click handler sends.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaAprendereResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;

import java.util.List;

public class CardAgendaCursosAdapter extends RecyclerView.Adapter<CardAgendaCursosAdapter.ViewHolder> {

    private List<AgendaAprendereResponse> proximaAgenda;
    private final AdapterListener mListener;

    public CardAgendaCursosAdapter(AdapterListener listener) {
        mListener = listener;

    }

    /**
     * A null list is accepted; getItemCount then returns 0, so onBindViewHolder is never reached.
     */
    public void setData(List<AgendaAprendereResponse> proxAgenda) {
        proximaAgenda = proxAgenda;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_card_aulas_agenda, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AgendaAprendereResponse dadosProximaAgenda = proximaAgenda.get(position);

        holder.mDia.setText(dadosProximaAgenda.dataAula);
        holder.mHoras.setText(dadosProximaAgenda.horario);
        holder.mLocal.setText(dadosProximaAgenda.local);
        holder.mTitulo.setText(dadosProximaAgenda.descricaoCurso);

        holder.itemView.setTag(dadosProximaAgenda);
    }

    @Override
    public int getItemCount() {
        return proximaAgenda == null ? 0 : proximaAgenda.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up once per holder and reused on every bind.
         */
        private final TextView mDia, mHoras, mTitulo, mLocal;

        public ViewHolder(View view) {
            super(view);
            mDia = view.findViewById(R.id.dia_mes);
            mHoras = view.findViewById(R.id.hora);
            mTitulo = view.findViewById(R.id.titulo);
            mLocal = view.findViewById(R.id.local);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag is the item bound last to this row.
            mListener.onSelected(view.getTag(), 0, 0);
        }
    }
}
