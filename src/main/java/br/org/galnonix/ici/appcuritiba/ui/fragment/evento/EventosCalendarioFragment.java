/*
 * Shows this year's events as a month-by-month agenda, from the current month to 31 December, and
 * shows a placeholder when the selected month has no events. setLayoutView sets the date range and
 * tries the cached event list. loadData then either queues a portal request (code 502) or queues a
 * GestorTask with the list it already has. postExecuteTask stores and caches the 502 result and
 * queues the GestorTask; code 506 calls loadEventos, which restores the scroll position, tells the
 * agenda that events arrived and runs validarRegistro. The scroll position is captured in onPause,
 * saved in onSaveInstanceState and read back in getFragmentArgs.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.evento;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.EventosRequest;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.controller.task.portal.PortalTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.CalendarScrollViewPosition;
import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.github.tibolte.agendacalendarview.utils.BusProvider;
import com.github.tibolte.agendacalendarview.utils.Events;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventosCalendarioFragment extends BaseFragmentApp implements CalendarPickerController {
    public static final String TAG = "EVENTO";

    private AgendaCalendarView calendarView;
    private List<BaseEventCalendar> eventos = new ArrayList<>();
    private CalendarScrollViewPosition position;
    private Calendar minDate, maxDate;
    private TextView mTituloCalendario;
    /**
     * While true, onChangeMonth skips validarRegistro. loadEventos clears it once events have been
     * sent to the agenda, and onEventSelected sets it again before leaving for the detail screen.
     */
    public boolean primeiroLoad = true;

    public static EventosCalendarioFragment newInstance() {
        EventosCalendarioFragment fragment = new EventosCalendarioFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void getLayoutField(View view) {
        calendarView = (AgendaCalendarView) view.findViewById(R.id.agenda_calendar_view);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_agenda_eventos));

        atualizarStatusBar(R.color.app_white);
        mTituloCalendario = (TextView) view.findViewById(R.id.txt_titulo_calendario);
        // The range runs from day 1 of the current month to 31 December of the current year. For
        // example, on 15 April it covers 1 April to 31 December. Calendar applies both set calls
        // together, so setting day 31 before month 11 still gives 31 December.
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        minDate.set(Calendar.DAY_OF_MONTH,1);
        maxDate.set(Calendar.DAY_OF_MONTH,31);
        maxDate.set(Calendar.MONTH,11);
        Locale brasil = new Locale("pt","BR");
        calendarView.init(minDate, maxDate,brasil,EventosCalendarioFragment.this,swipeRefresh);

        // The cache is read only when no events are held yet. If the read gives null or an empty
        // list, loadData falls through to the portal request.
        if(eventos == null || eventos.size() == 0) {
            eventos = (List<BaseEventCalendar>) Util.readArgumentsFromFile(
                    EventosCalendarioFragment.TAG, "/eventos.list", BaseEventCalendar.class, true);
        }
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle fragmentArgs = super.getFragmentArgs(savedInstanceState);

        if(savedInstanceState != null) {
            Gson gson = new Gson();
            // The position is only stored here. loadEventos hands it to the agenda view once
            // events are loaded.
            this.position = gson.fromJson(savedInstanceState.getString("position"), CalendarScrollViewPosition.class);
        }
        return fragmentArgs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The calendar manager is fetched with the activity before the layout holding the
        // AgendaCalendarView is inflated.
        CalendarManager.getInstance(activity);
        return inflater.inflate(R.layout.fragment_eventos_calendario, container, false);
    }

    @Override
    protected void loadData() {
        if (eventos == null || eventos.size() == 0)
        {
            final EventosRequest eventosRequest = new EventosRequest();
            // Asks for every record in a single first page, so no paging is needed afterwards.
            eventosRequest.QtdRegistros = Integer.MAX_VALUE;
            eventosRequest.Pagina = 1;
            getTaskService().addTask(new PortalTask(this, 502, eventosRequest));
        } else {
            setEvents();
        }
    }

    private void setEvents() {
        getTaskService().addTask(new GestorTask(this, eventos));
    }

    @Override
    public void onDaySelected(DayItem dayItem) {

    }

    @Override
    public void onEventSelected(BaseEventCalendar event) {
        primeiroLoad = true;
        Bundle arguments = new Bundle();
        // The event travels as a JSON string, and EventosDetalheFragment reads it with
        // getString("evento"). No "eventoId" is put here, so the detail screen reads 0 and shows
        // this object without fetching it again.
        arguments.putSerializable("evento", new Gson().toJson(event));
        ((MainActivity) activity).navigatePage(R.id.action_navigation_eventos_agenda_to_navigation_eventos_detalhes, arguments);
    }

    @Override
    public void onChangeMonth(String titulo) {
        // Month changes fired while the agenda is first being built are ignored until loadEventos
        // has run.
        if(!primeiroLoad){
            validarRegistro();
        }
        mTituloCalendario.setText(titulo);
    }

    private void loadEventos() {
        // The saved position is set on the agenda view before EventsFetched is sent, so the
        // refreshed list can use it.
        calendarView.mAgendaView.position = position;
        primeiroLoad=false;
        BusProvider.getInstance(false).send(new Events.EventsFetched());
        validarRegistro();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured on pause, so onSaveInstanceState and a later loadEventos both see where the
        // user last scrolled.
        position = calendarView.getScrollViewPosition();
    }

    @Override
    public void onRefresh() {
        // Clearing the list forces loadData down the network branch instead of reusing the cached
        // events.
        eventos = null;
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        //Salva a posição atual da scroll
        outState.putString("position",gson.toJson(position));
        //Cria arquivo de cache
        try{
            // Any failure while creating or writing the cache file is swallowed, so saving state
            // never throws. A null list is written as the JSON text null.
            File arquivoEventos = Util.getFile(2, TAG + "/eventos.list");
            //Salva o cache
            Util.writeByteArrayToUri(Uri.fromFile(arquivoEventos), gson.toJson(eventos).getBytes("UTF-8"));
        }
        catch (Exception e){}
    }

    @Override
    public void postExecuteTask(Object result, int requestCode) {
        switch (requestCode) {
            case 502:
                // The list is reset first, so a result that is not a List leaves an empty list
                // rather than null. The swipe refresh stops in every case.
                eventos = new ArrayList<>();
                if (result instanceof List) {
                    try{
                        eventos = (List<BaseEventCalendar>) result;
                        Util.saveArgumentsToFile(EventosCalendarioFragment.TAG, "/eventos.list", eventos);
                        setEvents();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                stopSwipeRefresh();
                break;
            case 506:
                // Code 506 finishes loading by handing the events to the agenda.
                loadEventos();
                break;
        }
    }

    //region Metodos Auxiliares

    private void validarRegistro(){
        // With no selected day or no event list, the current visibility is left unchanged.
        final DayItem selectedDay = calendarView.mAgendaView.calendarManager.getSelectedDay();
        if(selectedDay == null || eventos == null){
            return;
        }
        boolean achou = false;
        // Matches on month and year of the start date only. For example, a selected day of 10
        // March matches an event starting 28 March of the same year, so the list is shown. An
        // empty list always shows the no-records template.
        for (BaseEventCalendar evento:eventos) {
            if(evento.getDataInicio().getMonth() == selectedDay.getDate().getMonth() &&
                    evento.getDataInicio().getYear() == selectedDay.getDate().getYear()){
                achou=true;
                break;
            }
        }
        if(!achou){
            calendarView.findViewById(R.id.agenda_listview).setVisibility(View.GONE);
            calendarView.findViewById(R.id.template_sem_registro).setVisibility(View.VISIBLE);
        }else{
            calendarView.findViewById(R.id.agenda_listview).setVisibility(View.VISIBLE);
            calendarView.findViewById(R.id.template_sem_registro).setVisibility(View.GONE);
        }
    }
    //endregion
}
