/*
 * Lists calendar events, drawing each row with a DefaultEventRenderer that also supplies the row
 * layout. The list is null until setData or reset runs and counts as empty then. Each bound row is
 * tagged with its event so a tap can report it to the optional listener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.github.tibolte.agendacalendarview.render.DefaultEventRenderer;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.util.ArrayList;
import java.util.List;

public class EventoAdapter extends RecyclerView.Adapter {

    private List<BaseEventCalendar> eventos;

    private final EventoAdapterListener listener;

    public EventoAdapter(EventoAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<BaseEventCalendar> eventos) {
        // Stores the given list reference, and null is allowed: getItemCount treats it as zero
        // items.
        this.eventos = eventos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each holder gets its own renderer instance, kept in the holder and reused on every
        // rebind.
        EventRenderer<BaseEventCalendar> eventRenderer = new DefaultEventRenderer();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(eventRenderer.getEventLayout(), parent, false);
        ViewHolder viewHolder = new ViewHolder(view, eventRenderer);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseEventCalendar evento = eventos.get(position);

        // The tag lets onClick find this row's event without tracking adapter positions.
        holder.itemView.setTag(evento);

        ((ViewHolder) holder).eventRenderer.render(holder.itemView, evento);
    }

    public void reset(boolean notificar) {
        eventos = new ArrayList<BaseEventCalendar>();

        // With notificar false the list is replaced silently, so the RecyclerView keeps its old
        // item count until some later notify call.
        if (notificar) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return eventos != null ? eventos.size() : 0;

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final EventRenderer eventRenderer;

        public ViewHolder(View itemView, EventRenderer eventRenderer) {
            super(itemView);
            this.eventRenderer = eventRenderer;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // A null listener makes taps do nothing.
            if (listener != null) {
                BaseEventCalendar evento = (BaseEventCalendar) view.getTag();
                listener.onEventClick(evento);
            }
        }
    }

    public interface EventoAdapterListener {
        void onEventClick(BaseEventCalendar data);
    }
}
