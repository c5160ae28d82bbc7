/*
 * Shows a participant's course schedule in an agenda calendar and opens a details dialog for a
 * tapped class. The token and participant id from the arguments feed an AprendereTask (code 529);
 * its response becomes BaseEventCalendar items in eventos, which setEvents hands to a GestorTask.
 * Result 506 then runs loadEventos, which refreshes the agenda and shows either the list or an
 * empty-month message. Tapping an event sends a details request (code 530) whose response opens a
 * CustomDialog. The scroll position and the details response are kept so the screen can be rebuilt
 * as it was.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.aprendere;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaCalendarioAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.controller.task.aprendere.AprendereTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgendaCursosFragment extends BaseFragmentApp implements CalendarPickerController {

    public static final String TAG = "AGENDA_CURSO";
    private AgendaCalendarView calendarView;
    /**
     * Scroll state captured in onPause, saved as JSON across recreation and pushed back into the
     * agenda view by loadEventos.
     */
    private CalendarScrollViewPosition position;
    private TextView mTituloCalendario;
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * Events shown in the calendar; a non-empty list lets loadData skip the network request, and
     * onRefresh sets it to null to force a new fetch.
     */
    private List<BaseEventCalendar> eventos = new ArrayList<>();

    private static final String TOKEN = "token";
    private static final String PARTICIPANTE_ID = "participanteId";
    private String token;
    private int participanteId;
    private Date dataPrimeiroRegistro;
    /**
     * Details response kept while the "Mais informações" page is open, so loadData reopens the
     * dialog on return; null means no dialog is pending.
     */
    private AprendereDetalhesAgendaResponse mDetalhes;
    /**
     * While true, onChangeMonth skips validarRegistro; loadEventos clears it after the first
     * validation and onEventSelected sets it again.
     */
    public boolean primeiroLoad = true;

    @Override
    public String getTAG() {
        return TAG;
    }


    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            token = getArguments().getString(TOKEN);
            participanteId = getArguments().getInt(PARTICIPANTE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // Init Calendar Manager
        CalendarManager inst = CalendarManager.getInstance(activity);

        return inflater.inflate(R.layout.fragment_agenda_cursos, container, false);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle arguments = super.getFragmentArgs(savedInstanceState);


          // Only the scroll position and the token are read back here; a missing "position" key
          // gives Gson a null string.
          if (savedInstanceState != null) {
            String positionSaved = savedInstanceState.getString("position");
            position = new Gson().fromJson(positionSaved, CalendarScrollViewPosition.class);
            token = savedInstanceState.getString(TOKEN);
        }

        return arguments;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // position is serialized as JSON because CalendarScrollViewPosition is stored as a plain
        // string in the bundle.
        String positionObj = new Gson().toJson(position);
        outState.putString("position", positionObj);
        outState.putString(TOKEN, token);
        outState.putInt(PARTICIPANTE_ID, participanteId);
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void getLayoutField(View view) {
        calendarView = (AgendaCalendarView) view.findViewById(R.id.agenda_calendar_view);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_aprendere_agenda));
        atualizarStatusBar(R.color.app_white);
        mTituloCalendario = view.findViewById(R.id.txt_titulo_calendario);
        // The range runs from day 1 of the current month to 31 December of the current year; other
        // time fields keep the current time.
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        minDate.set(Calendar.DATE,1);
        maxDate.set(Calendar.DATE,31);
        maxDate.set(Calendar.MONTH,11);


        Locale ptBR = new Locale("pt", "BR");
        calendarView.init(minDate, maxDate, ptBR, this, null);

    }

    @Override
    protected void loadData() {
        // The pending dialog is reopened before the events are reloaded or fetched.
        if (mDetalhes != null) abrirModalDetalhesAgenda(mDetalhes);

        if (eventos != null && eventos.size() != 0) {
            setEvents();
            return;
        }
        AprendereRequest aprendereRequest = new AprendereRequest();
        aprendereRequest.participanteId = participanteId;
        aprendereRequest.token = token;
        // 529 is the code that postExecuteTask uses to route this schedule response.
        getTaskService().addTask(new AprendereTask(this,529,aprendereRequest));

    }

    @Override
    public void onRefresh() {
        // Setting null rather than clearing the list makes the check in loadData fail, so the
        // schedule is requested again.
        eventos = null;
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured here so onSaveInstanceState and a later loadEventos use the latest scroll
        // position.
        position = calendarView.getScrollViewPosition();
    }

    @Override
    public void postExecuteTask(Object response, int task) {

        switch (task){
            case 529:
                // A fresh list is needed because converterAgendaParaEvento appends to eventos; if
                // the response has another type, the list stays empty and setEvents is not called.
                eventos = new ArrayList<>();
                if(response instanceof AgendaCalendarioAprendereResponse){
                    try {
                        converterAgendaParaEvento((AgendaCalendarioAprendereResponse) response);
                        setEvents();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                // Runs after both success and failure, so the refresh spinner always stops for
                // this code.
                stopSwipeRefresh();
                break;
            case 506:
                loadEventos();
                break;
            case 530:
                if(response instanceof AprendereDetalhesAgendaResponse) abrirModalDetalhesAgenda((AprendereDetalhesAgendaResponse) response);
                break;
            default:
        }

    }

    @Override
    public void onEventSelected(BaseEventCalendar event) {
        // Blocks month-change validation until loadEventos runs again.
        primeiroLoad = true;
        AprendereDetalhesAgendaRequest request = new AprendereDetalhesAgendaRequest();
        request.ead = event.ead;
        request.gradeId = event.gradeId;
        request.participanteId = participanteId;
        request.token = token;
        getTaskService().addTask(new AprendereTask(this, 530,request));
    }

    @Override
    public void onDaySelected(DayItem dayItem) {

    }

    @Override
    public void onChangeMonth(String mes) {
        // The title updates on every month change, but the empty-month check runs only after the
        // first load has finished.
        if (!primeiroLoad) validarRegistro();

        mTituloCalendario.setText(mes);

    }

    private void setEvents() {
        getTaskService().addTask(new GestorTask(this, eventos));
    }

    private void loadEventos(){
            // Restores the saved scroll state before the fetched-events event makes the agenda
            // redraw.
            calendarView.mAgendaView.position = position;
            BusProvider.getInstance(false).send(new Events.EventsFetched());
            validarRegistro();
            primeiroLoad = false;

    }

    private void validarRegistro(){

        // The check uses the calendar's selected day, so it follows the month the user navigated
        // to.
        DayItem diaSelecionado = calendarView.mAgendaView.calendarManager.getSelectedDay();



            boolean existe = false;
            for(BaseEventCalendar e : eventos){
                // Month and year are compared with the Date getters on both sides, so their
                // offsets cancel. For example, a selected day in March with events only in April
                // finds no match.
                if(e.getDataInicio().getMonth() == diaSelecionado.getDate().getMonth() && e.getDataInicio().getYear() == diaSelecionado.getDate().getYear()){
                    existe=true;
                    break;
                }
            }
            if(!existe){
                // With no event in that month, the list is hidden and the empty-state template
                // shows a fixed message.
                calendarView.findViewById(R.id.agenda_listview).setVisibility(View.GONE);
                calendarView.findViewById(R.id.template_sem_registro).setVisibility(View.VISIBLE);
                TextView txt = calendarView.findViewById(R.id.template_sem_registro).findViewById(R.id.msg_not);
                txt.setText("NÃO ENCONTRAMOS NENHUM REGISTRO DE CURSOS.");
            } else {

                calendarView.findViewById(R.id.agenda_listview).setVisibility(View.VISIBLE);
                calendarView.findViewById(R.id.template_sem_registro).setVisibility(View.GONE);
            }

        }

    private void converterAgendaParaEvento(AgendaCalendarioAprendereResponse response){
        // A null or empty response adds nothing, so eventos stays empty.
        if(response != null && response.entidade != null && response.entidade.size() > 0){
            for(AgendaAprendereResponse agenda : response.entidade){
                BaseEventCalendar evento = new BaseEventCalendar();

                evento.nome = agenda.descricaoCurso;
                evento.logradouro = agenda.local;
                // Each class is a single-day event, so start and end both take the class date.
                evento.dataInicio = agenda.dataAula;
                evento.dataFim = agenda.dataAula;
                evento.horario = agenda.horario;
                // The location string fills both logradouro and local.
                evento.local = agenda.local;
                evento.gradeId = agenda.gradeId;
                evento.ead = agenda.ead;
                // Marks the event as a course for the calendar library's models.
                evento.isCurso = true;
                eventos.add(evento);
            }
        }
    }

    /**
     * The extra button opens more information for the same gradeId through the given navigation
     * action, keeping the response so loadData shows the dialog again on the way back; a dialog
     * closed by the user is not shown again.
     */
    private void abrirModalDetalhesAgenda(final AprendereDetalhesAgendaResponse response){
        // Cleared first, so a dialog closed by the user is not reopened by loadData; only the
        // extra button sets the field again.
        mDetalhes = null;
        View view = AprendereDetalhesAgendaResponse.popularViewModel(activity,response.entidade);

        new CustomDialog.Builder(activity)
                .setTitle("Detalhes")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(Typeface.NORMAL)
                .setBacgroundColor(R.color.app_white)
                .setContentView(view)
                .setExtraButton("Mais informações", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before navigating, so loadData shows the same details when the
                        // user comes back.
                        mDetalhes = response;
                        AprendereDetalhesAgendaResponse.abrirMaisInformacao(activity, response.entidade.gradeId, R.id.action_navigation_aprendere_agenda_to_navigation_aprendere_webview,"Detalhes");
                        dialog.dismiss();
                    }
                }).show();
    }

}
