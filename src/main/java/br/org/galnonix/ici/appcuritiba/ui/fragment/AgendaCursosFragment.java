/*
 * Shows a participant's course sessions in an agenda calendar that runs from the first day of the
 * current month to December 31. Task 529 fetches the agenda with the participant id and token.
 * postExecuteTask then turns each entry into a single-day BaseEventCalendar, caches the list to a
 * file and hands it on through setEvents. A task 506 result triggers loadEventos, which reapplies
 * the scroll position and posts EventsFetched on the calendar bus. The token and idParticipante
 * travel through the fragment arguments and the scroll position through saved state as JSON.
 * Selecting an event opens AgendaDetalhesFragment.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AgendaCursosFragment extends BaseFragmentApp implements CalendarPickerController {

    /**
     * Also combined with AGENDALIST to name the cached event list file.
     */
    public static final String TAG = "AGENDACURSOS";
    private static String AGENDALIST = "/eventos.list";
    /**
     * Captured in onPause, saved as JSON in onSaveInstanceState and handed to the agenda view by
     * loadEventos.
     */
    private CalendarScrollViewPosition position;
    private Calendar minDate;
    private Calendar maxDate;
    private AgendaCalendarView calendarView;
    /**
     * Null after onRefresh until task 529 replaces it; loadData and setLayoutView treat null and
     * empty alike.
     */
    private List<BaseEventCalendar> eventos = new ArrayList<>();
    private String token;
    private int idParticipante;

    public AgendaCursosFragment() {
    }

    public static AgendaCursosFragment newInstance(final String token, final int idParticipante) {
        // Gets the calendar library's CalendarManager with the shared Constants.activity before
        // the fragment is built.
        CalendarManager.getInstance(Constants.activity);
        AgendaCursosFragment fragment = new AgendaCursosFragment();

        fragment.idParticipante = idParticipante;
        fragment.token = token;
        fragment.setArguments();
        return fragment;
    }

    /**
     * Appends one calendar event per agenda entry to eventos, which must already be non-null. A
     * null response, or an entidade that is null or empty, adds nothing. Each event starts and
     * ends on dataAula, takes its address from local and is marked as a course. It keeps gradeId
     * and ead for the details request.
     */
    private void converterAgendaParaEvento(final AgendaAprendereResponse agendaResponse) {
        if (agendaResponse != null) {
            if (agendaResponse.entidade != null && agendaResponse.entidade.size() > 0) {
                for (AgendaAprendereResponse.Agenda agenda :
                        agendaResponse.entidade) {
                    BaseEventCalendar curso = new BaseEventCalendar();
                    curso.nome = agenda.descricaoCurso;
                    curso.logradouro = agenda.local;
                    curso.dataFim = curso.dataInicio = agenda.dataAula;
                    curso.horario = agenda.horario;
                    curso.gradeId = agenda.gradeId;
                    curso.ead = agenda.ead;
                    curso.isCurso = true;

                    eventos.add(curso);
                }
            }
        }
    }

    /**
     * The remembered position is set on the agenda view before the fetched-events message is sent,
     * so it is already in place when that message is handled.
     */
    private void loadEventos() {

        calendarView.mAgendaView.position = position;
        BusProvider.getInstance(false).send(new Events.EventsFetched());
    }

    private void setEvents() {
        getTaskService().addTask(new GestorTask(this, eventos));
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle fragmentArgs = super.getFragmentArgs(savedInstanceState);
        // Token and id are only read when the arguments hold the token key, which is one of the
        // keys setFragmentArguments writes.
        if (fragmentArgs != null && fragmentArgs.containsKey("token")) {
            token = fragmentArgs.getString("token");
            idParticipante = fragmentArgs.getInt("idParticipante");
        }
        // position is only restored from saved state; on a fresh start it stays null.
        if (savedInstanceState != null)
            position = new Gson().fromJson(savedInstanceState.getString("position"), CalendarScrollViewPosition.class);
        return fragmentArgs;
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
    protected void loadData() {
        // With no events it asks the server through task 529; otherwise it reuses the current list
        // through setEvents.
        if (eventos == null || eventos.size() == 0)
            getTaskService().addTask(new GestorTask(this, 529, idParticipante, token));
        else
            setEvents();
    }

    @Override
    public void onChangeMonth(String monthStr) {
        this.setSubTitle(monthStr);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout root is a SwipeRefreshLayout kept in the inherited swipeRefresh field. It is
        // later passed to calendarView.init and stopped after task 529.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_agenda_cursos, container, false);
        return swipeRefresh;
    }

    @Override
    public void onDaySelected(DayItem dayItem) {
    }

    @Override
    public void onEventSelected(BaseEventCalendar baseEvent) {

        // The details request takes the event's ead and gradeId plus this fragment's participant
        // id and token.
        AprendereDetalhesAgendaRequest agendaRequest = new AprendereDetalhesAgendaRequest();

        agendaRequest.ead = baseEvent.ead;
        agendaRequest.gradeId = baseEvent.gradeId;
        agendaRequest.participanteId = this.idParticipante;
        agendaRequest.token = this.token;

        final AgendaDetalhesFragment fragment = AgendaDetalhesFragment.newInstance(agendaRequest);

        activity.replaceFragment(fragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Taken here so that onSaveInstanceState and a later loadEventos see the latest scroll
        // position.
        this.position = this.calendarView.getScrollViewPosition();
    }

    @Override
    public void onRefresh() {
        // Clearing the list sends loadData down the fetch path.
        eventos = null;
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putString("position", gson.toJson(position));
        // The event list is also written as UTF-8 JSON to a file, and any exception from that
        // write stays inside this method.
        try {
            Util.writeByteArrayToUri(Uri.fromFile(Util.getFile(2, TAG + AGENDALIST)), gson.toJson(eventos).getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    @Override
    public void postExecuteTask(Object result, int taskId) {
        switch (taskId) {
            case 506:
                loadEventos();
                break;
            case 529:
                // The list is replaced before the result is checked, so a null or unexpected
                // result leaves the calendar with an empty list.
                eventos = new ArrayList<BaseEventCalendar>();
                if (result != null && result instanceof AgendaAprendereResponse) {
                    try {
                        converterAgendaParaEvento((AgendaAprendereResponse) result);

                        // Caches the converted list under TAG and AGENDALIST, the same pair that
                        // setLayoutView reads back.
                        Util.saveArgumentsToFile(TAG, AGENDALIST, eventos);
                        setEvents();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every 529 result, successful or not, so the refresh indicator is always
                // stopped.
                stopSwipeRefresh();
                break;
        }
    }

    @Override
    protected void setFragmentArguments(final Bundle outState) {
        outState.putString("token", token);
        outState.putInt("idParticipante", idParticipante);
    }

    @Override
    protected void setLayoutView(final View view, final Bundle savedInstanceState) {
        setTitle(getString(R.string.title_agenda_cursos));
        actionBar.findViewById(R.id.extra_bar).setVisibility(View.GONE);
        // minDate is the first of the current month and maxDate is December 31 of the current
        // year, both keeping the current time of day. For example, on March 14 the range runs from
        // March 1 to December 31.
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();

        minDate.set(Calendar.DAY_OF_MONTH, 1);
        maxDate.set(Calendar.DAY_OF_MONTH, 31);
        maxDate.set(Calendar.MONTH, Calendar.DECEMBER);
        calendarView.init(minDate, maxDate, Locale.getDefault(), this, swipeRefresh);

        // With no events in memory, the cached list from the file is shown at once without waiting
        // for a fetch.
        if (eventos == null || eventos.size() == 0) {
            eventos = (List) Util.readArgumentsFromFile(TAG, AGENDALIST, BaseEventCalendar.class, true);
            loadEventos();
        }
    }

    @Override
    protected void setViewEvent(final View view, final Bundle savedInstanceState) {

    }
}
