/*
 * Robolectric tests of the Aprendere area opened from home. They cover the next class card and its
 * details, attendance by QR code and by GPS distance, the course list and the agenda. Each test
 * calls aprendere, which logs in, stores the activity in main and waits for CardAprendereFragment.
 * The helpers then find dialogs, fragments and the loaded web page. Static state carries over
 * between tests in the same JVM, namely Robolectric's dialog list, CardAprendereFragment.isGeo and
 * the CalendarManager singleton. It is reset before or after each test. Screens load from the
 * server asynchronously, so checks wait through FluxoDoApp.esperar instead of asserting at once.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.aprendere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderActivity;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderFragment;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Aprendere aberto do inicio: proxima aula, presenca por QR e por localizacao, cursos e agenda. */
@RunWith(RobolectricTestRunner.class)
public class AprendereTest {

    /** Um servidor por teste: as presencas registradas ficam nele. */
    @Rule
    public ServidorDeTeste servidor = new ServidorDeTeste();

    /**
     * This is set by aprendere and read by posicao, url and the tests. A second call to aprendere
     * replaces it with the new session's activity.
     */
    private MainActivity main;

    @Before
    public void limpar() {
        // This clears the dialogs recorded by earlier tests, so getLatestDialog and
        // getShownDialogs only see dialogs from this test.
        ShadowDialog.reset();
        // This is a static field, so a value left by another test would carry over without this
        // reset.
        CardAprendereFragment.isGeo = false;
    }

    /** O calendario guarda os eventos num singleton: as aulas nao ficam para a agenda de outra classe. */
    @After
    public void esquecerAulas() {
        // loadEvents(null) runs only when a calendar singleton exists, since getInstance is
        // checked for null first.
        if (CalendarManager.getInstance() != null) CalendarManager.getInstance().loadEvents(null);
    }

    @Test
    public void inicioMostraAProximaAulaDoUsuarioESeusDetalhesAbremAPaginaDaAula() throws Exception {
        View tela = aprendere("sessao-teste");
        assertEquals("Rua da Cidadania Matriz", texto(tela, R.id.txt_local_curso));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layoutmenus).getVisibility());
        // The session has two upcoming classes listed under the card.
        assertEquals(2, ((RecyclerView) tela.findViewById(R.id.recycler_proximas_aulas)).getAdapter().getItemCount());

        // The details dialog is recognised by its txt_objetivo view. Its btn_extra opens
        // WebViewFragment, and url() stays null until that fragment has a view.
        tela.findViewById(R.id.view_card_proxima_aula).performClick();
        Dialog detalhes = esperarDialogo(R.id.txt_objetivo);
        assertEquals("Uso do computador, internet e e-mail.", ((TextView) detalhes.findViewById(R.id.txt_objetivo)).getText().toString().trim());
        detalhes.findViewById(R.id.btn_extra).performClick();
        FluxoDoApp.esperar(() -> url() != null);
        assertEquals("http://www.aprendere.curitiba.pr.gov.br/agenda/9001", url());
    }

    @Test
    public void perfilServidorMostraSuaAulaEQuemNaoTemPerfilVeOAviso() throws Exception {
        View tela = aprendere("sessao-teste");
        // The servidor menu swaps the card to that profile's class. Attendance marking is hidden
        // for it.
        tela.findViewById(R.id.view_menu_servidor).performClick();
        assertEquals("Gestão Pública", texto(tela, R.id.txt_titulo_curso));
        assertEquals(View.GONE, tela.findViewById(R.id.template_marcar_presenca).getVisibility());

        // This logs in again with a session that has no records, which replaces main. The empty
        // template must appear and the content must be hidden.
        View vazio = aprendere("sessao-sem-registros");
        FluxoDoApp.esperar(() -> vazio.findViewById(R.id.template_sem_registro).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vazio.findViewById(R.id.view_conteudo).getVisibility());
    }

    @Test
    public void qrLidoRegistraAPresencaEQrDeOutraAulaERecusado() throws Exception {
        View tela = aprendere("sessao-teste");
        Dialog modal = marcarPresenca(tela);
        ImageView qr = modal.findViewById(R.id.img_qrcode);
        // The modal is ready once its QR image has a drawable.
        FluxoDoApp.esperar(() -> qr.getDrawable() != null);

        // A fresh GPS fix is set before the reader opens.
        posicao(-25.4357, -49.2736);
        modal.findViewById(R.id.card_registrar_qr_code).performClick();
        FluxoDoApp.esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent leitor = shadowOf(main).getNextStartedActivity();
        // getIntExtra falls back to 0 when the extra is missing.
        assertEquals(BarcodeReaderActivity.TELA_APRENDERE, leitor.getIntExtra("modoTela", 0));
        BarcodeReaderActivity camera = FluxoDoApp.abrir(BarcodeReaderActivity.class, leitor);
        BarcodeReaderFragment leitorQr = (BarcodeReaderFragment) camera.getSupportFragmentManager().findFragmentById(R.id.fm_container);

        // The QR code of another class is read first and rejected, and its dialog is confirmed.
        // The code of this class then registers attendance, and confirming that dialog finishes
        // the camera activity.
        ler(leitorQr, "AULA-9002");
        esperarDialogo("QR Code não é desta aula.");
        ok();
        ler(leitorQr, "AULA-9001");
        esperarDialogo("Presença registrada.");
        ok();
        assertTrue(camera.isFinishing());

        // The card is refreshed so it reloads from the server. Once the attendance exists, the
        // marking template is expected to be GONE.
        FluxoDoApp.fragmento(main, CardAprendereFragment.class).onRefresh();
        FluxoDoApp.esperar(() -> tela.findViewById(R.id.template_marcar_presenca).getVisibility() == View.GONE);
    }

    @Test
    public void presencaPorLocalizacaoSemGpsOuLongeDaAulaERecusadaEPertoERegistrada() throws Exception {
        View tela = aprendere("sessao-teste");
        // No position has been simulated yet, so confirming at first can only fail.
        marcarPresenca(tela).findViewById(R.id.card_registrar_localizacao).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, LocalizacaoCursoFragment.class) != null);
        View local = FluxoDoApp.fragmento(main, LocalizacaoCursoFragment.class).getView();
        local.findViewById(R.id.btn_confirmar).performClick();
        // Idling the main looper runs the posted work that shows the toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Não foi possível registrar a presença", ShadowToast.getTextOfLatestToast());

        // The rejected point is 0.014° of latitude south of the accepted point at -25.4360. At
        // about 111 km per degree, that is roughly 1.6 km, matching the message.
        posicao(-25.4500, -49.2736);
        local.findViewById(R.id.btn_confirmar).performClick();
        esperarDialogo("Você está a 1,6 km do local da aula (máximo 300 m).");
        // The rejection dialog would otherwise stay the latest one. Clearing it means the next
        // wait only sees a dialog from the third attempt.
        ShadowDialog.reset();

        posicao(-25.4360, -49.2738);
        local.findViewById(R.id.btn_confirmar).performClick();
        esperarDialogo("Presença registrada.");
    }

    @Test
    public void maisCursosListaOsCursosEUmCursoAbreSuaPagina() throws Exception {
        aprendere("sessao-teste").findViewById(R.id.bt_cursos).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, MaisCursosFragment.class) != null);
        RecyclerView cursos = FluxoDoApp.fragmento(main, MaisCursosFragment.class).getView().findViewById(R.id.recycler_cursos);
        FluxoDoApp.esperar(() -> cursos.getAdapter().getItemCount() == 3);
        // A RecyclerView with no size creates no child views. After measure and layout to
        // 1000x2000, getChildAt(1), the second course, exists to be clicked.
        cursos.measure(0, 0);
        cursos.layout(0, 0, 1000, 2000);
        cursos.getChildAt(1).performClick();
        FluxoDoApp.esperar(() -> url() != null);
        assertEquals("http://www.aprendere.curitiba.pr.gov.br/cursos/3102", url());
    }

    @Test
    public void agendaMostraAsAulasNosSeusDiasEUmaAulaAbreOsDetalhes() throws Exception {
        aprendere("sessao-teste").findViewById(R.id.btn_minha_agenda).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, AgendaCursosFragment.class) != null);
        AgendaCalendarView calendario = FluxoDoApp.fragmento(main, AgendaCursosFragment.class).getView().findViewById(R.id.agenda_calendar_view);
        // The agenda loads its events asynchronously. This waits until it shows at least one.
        FluxoDoApp.esperar(() -> !calendario.mAgendaView.getEventosExibidos().isEmpty());

        Calendar hoje = Calendar.getInstance();
        // Only events whose start falls on the selected day are compared, through doDia.
        calendario.selecionarDia(hoje.getTime());
        assertEquals(List.of("Informática Básica"), doDia(calendario, hoje));
        // The clone keeps hoje unchanged for the earlier comparison and the year check below.
        Calendar emDoisDias = (Calendar) hoje.clone();
        emDoisDias.add(Calendar.DAY_OF_MONTH, 2);
        // A agenda vai ate 31 de dezembro: a aula de daqui a dois dias so aparece no mesmo ano.
        if (emDoisDias.get(Calendar.YEAR) == hoje.get(Calendar.YEAR)) {
            calendario.selecionarDia(emDoisDias.getTime());
            assertEquals(List.of("Inglês para Iniciantes"), doDia(calendario, emDoisDias));
        }

        // onEventSelected is called directly with the first displayed event, standing in for a tap
        // on the agenda row.
        FluxoDoApp.fragmento(main, AgendaCursosFragment.class).onEventSelected(calendario.mAgendaView.getEventosExibidos().get(0));
        esperarDialogo(R.id.txt_objetivo).findViewById(R.id.btn_extra).performClick();
        FluxoDoApp.esperar(() -> url() != null);
        // The expected page ends with the gradeId of the same event that was selected.
        assertEquals("http://www.aprendere.curitiba.pr.gov.br/agenda/" + calendario.mAgendaView.getEventosExibidos().get(0).gradeId, url());

        // De volta da pagina, os detalhes abrem de novo; fechados, nao voltam quando o usuario sai do app e volta.
        main.onBackPressed();
        // After going back from the web page, the details dialog must be shown again.
        FluxoDoApp.esperar(() -> detalhesAbertos() != null);
        detalhesAbertos().findViewById(R.id.img_close_dialog).performClick();
        // After the dialog is closed by hand, leaving and returning to the app must not reopen it.
        FluxoDoApp.sairEVoltar(main);
        FluxoDoApp.esperar(() -> true);
        assertNull(detalhesAbertos());
    }

    // ---- ajudantes ----

    /** Entra com a sessao e abre o Aprendere do inicio (categoria 6); espera a tela carregar. */
    private View aprendere(String sessao) throws Exception {
        // A new activity is created per call, so each call starts from a fresh login.
        main = FluxoDoApp.entrar(sessao);
        main.navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_aprendere, null);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CardAprendereFragment.class) != null);
        View tela = FluxoDoApp.fragmento(main, CardAprendereFragment.class).getView();
        // Only sessao-teste has a next class, so only that session waits for its title. The empty
        // session would never show one.
        if (sessao.equals("sessao-teste")) FluxoDoApp.esperar(() -> "Informática Básica".equals(texto(tela, R.id.txt_titulo_curso)));
        return tela;
    }

    private Dialog marcarPresenca(View tela) {
        tela.findViewById(R.id.template_marcar_presenca).performClick();
        // The modal is recognised by its QR-code card, which esperarDialogo finds by view id.
        return esperarDialogo(R.id.card_registrar_qr_code);
    }

    /** Nova posicao do GPS, passado o intervalo minimo entre as atualizacoes. */
    private void posicao(double lat, double lng) {
        // Advancing the looper 11 seconds first keeps each new fix from arriving inside the
        // minimum update interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(lat);
        aqui.setLongitude(lng);
        // The wall-clock time and elapsed-realtime stamps are both set to now, so the fix looks
        // current.
        aqui.setTime(System.currentTimeMillis());
        aqui.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(aqui);
        // This waits until GpsUtil holds this exact latitude. == works because the same double
        // value was passed in.
        FluxoDoApp.esperar(() -> main.getGpsUtil().getCoordenada() != null && main.getGpsUtil().getLatLng().latitude == lat);
    }

    /** Faz a parte da camera: o detector entrega ao leitor o QR lido. */
    private static void ler(BarcodeReaderFragment leitor, String codigo) {
        // This builds a single Barcode holding the given text at key 0, as if one code were
        // detected in one frame.
        Barcode qr = new Barcode();
        qr.rawValue = codigo;
        SparseArray<Barcode> lidos = new SparseArray<>();
        lidos.put(0, qr);
        // Dialogs are cleared before delivery, so the following esperarDialogo only matches the
        // reader's response to this code.
        ShadowDialog.reset();
        leitor.receiveDetections(new Detector.Detections<>(lidos, new Frame.Metadata(), true));
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FluxoDoApp.esperar(() -> true);
    }

    private String url() {
        WebViewFragment web = FluxoDoApp.fragmento(main, WebViewFragment.class);
        // This is null until WebViewFragment exists and has a view. After that it is the last URL
        // Robolectric's shadow recorded for that fragment's WebView.
        return web == null || web.getView() == null ? null : shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static List<String> doDia(AgendaCalendarView calendario, Calendar dia) {
        List<String> nomes = new ArrayList<>();
        for (BaseEventCalendar e : calendario.mAgendaView.getEventosExibidos()) {
            Calendar c = Calendar.getInstance();
            c.setTime(e.getDataInicio());
            // Day-of-year repeats every year, so the year is compared as well.
            if (c.get(Calendar.DAY_OF_YEAR) == dia.get(Calendar.DAY_OF_YEAR) && c.get(Calendar.YEAR) == dia.get(Calendar.YEAR)) nomes.add(e.nome);
        }
        return nomes;
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static String mensagem(Dialog d) {
        // The app's own message view is tried before the platform's android.R.id.message. The
        // result is null when the dialog has neither.
        TextView m = d.findViewById(R.id.message);
        if (m == null) m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** O dialogo de detalhes da aula que esta aberto, se houver. */
    private static Dialog detalhesAbertos() {
        // Only dialogs still showing and containing txt_objetivo count, which excludes other shown
        // dialogs such as alerts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.txt_objetivo) != null) return d;
        return null;
    }

    /** Espera o dialogo com a mensagem (ou com a view id) aparecer. */
    private static Dialog esperarDialogo(Object msgOuId) {
        FluxoDoApp.esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // An int id arrives boxed as Integer and is matched by finding that view in the
            // dialog. Any other value is compared with the dialog's message text.
            return d != null && d.isShowing() && (msgOuId instanceof Integer ? d.findViewById((Integer) msgOuId) != null
                    : msgOuId.equals(mensagem(d)));
        });
        // This returns the latest dialog after the wait. That is the matched one as long as no
        // newer dialog appeared since the check.
        return ShadowDialog.getLatestDialog();
    }
}
