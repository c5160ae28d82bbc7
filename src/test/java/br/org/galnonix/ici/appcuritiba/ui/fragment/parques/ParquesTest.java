/*
 * Robolectric tests for the parks feature of MainActivity: the nearby list and its occupancy,
 * searching by name, check-in with extend and check-out, and a push notification that opens parks
 * after login. abrirParques sets a position in the center of Curitiba, taps the Parques category
 * in the home menu and waits for nearby parks. Check-in, extend and search happen in dialogs,
 * found through ShadowDialog by a view they contain, and every server action ends with a success
 * dialog that confirmarSucesso confirms. The tall screen qualifier lets all nearby parks be laid
 * out at once, since the helpers read only laid-out list children.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.parques;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseMessaging;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parques: os próximos e sua ocupação, a busca, check-in, estender e check-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ParquesTest {

    /**
     * One test server serves every test in the class with the same parks and occupancy.
     */
    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    @Test
    public void daCategoriaParquesOsParquesDoStandInMaisPertoPrimeiroComSuaOcupacao() throws Exception {
        CardParquesFragment parques = abrirParques(FluxoDoApp.entrar("sessao-teste"));
        View tela = parques.getView();
        RecyclerView perto = tela.findViewById(R.id.rv_parques_proximos);
        // The list is sorted nearest first from the set position.
        assertEquals(Arrays.asList("Passeio Público", "Bosque Alemão", "Parque Barigui", "Jardim Botânico", "Parque Tanguá"), textos(perto, R.id.txt_nome_parque));
        assertEquals("714 m de distância", textos(perto, R.id.txt_distancia).get(0));
        // Before any check-in, the card's button reads "Mais Locais", and it opens the search
        // instead of a check-out.
        assertEquals("Mais Locais", ((TextView) tela.findViewById(R.id.bt_fazer_checkin)).getText().toString());
        // Puxar para atualizar recarrega os parques e o indicador para.
        SwipeRefreshLayout puxar = (SwipeRefreshLayout) tela;
        // The refresh indicator is turned on by hand, as a swipe would, so its turning off proves
        // onRefresh finished loading.
        puxar.setRefreshing(true);
        parques.onRefresh();
        FluxoDoApp.esperar(() -> !puxar.isRefreshing());

        // Tocar um parque abre o check-in com ele escolhido e seu nível de ocupação (18 de 50: 2).
        perto.getChildAt(2).findViewById(R.id.item_content).performClick();
        Dialog checkin = dialogCom(R.id.view_parque_selecionado);
        assertEquals("Parque Barigui", texto(checkin, R.id.txt_nome_parque));
        assertEquals(2, ocupacao(checkin));
    }

    @Test
    public void aBuscaPorParteDoNomeListaSoOsParquesQueCombinam() throws Exception {
        View tela = abrirParques(FluxoDoApp.entrar("sessao-teste")).getView();
        tela.findViewById(R.id.bt_fazer_checkin).performClick();
        Dialog modal = dialogCom(R.id.search_parque);
        RecyclerView lista = modal.findViewById(R.id.parque_list);
        buscar(modal, "pa");
        // Two letters are rejected with a toast before any search is made.
        assertEquals("Digite ao menos 3 caracteres.", ShadowToast.getTextOfLatestToast());
        buscar(modal, "bosq");
        FluxoDoApp.esperar(() -> lista.isShown() && lista.getChildCount() > 0);
        assertEquals(Arrays.asList("Bosque Alemão"), textos(lista, R.id.endereco_auto_complete));
        // Upper case still finds the parks whose names start with "Parque", so matching ignores
        // case.
        buscar(modal, "PARQUE");
        FluxoDoApp.esperar(() -> lista.getChildCount() == 2);
        assertEquals(Arrays.asList("Parque Barigui", "Parque Tanguá"), textos(lista, R.id.endereco_auto_complete));

        // Choosing a result fills both the selected park and the search field, and hides the list.
        lista.getChildAt(1).performClick();
        assertEquals("Parque Tanguá", texto(modal, R.id.txt_nome_parque));
        assertEquals("Parque Tanguá", texto(modal, R.id.txt_search_parque));
        assertEquals(View.GONE, lista.getVisibility());

        buscar(modal, "zoologico");
        // The not-found toast comes after the search returns, so the test waits for it.
        FluxoDoApp.esperar(() -> "Local não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkinMostraOTempoRestanteEstenderSomaOTempoECheckoutEncerra() throws Exception {
        CardParquesFragment parques = abrirParques(FluxoDoApp.entrar("sessao-teste"));
        View tela = parques.getView();
        RecyclerView perto = tela.findViewById(R.id.rv_parques_proximos);
        perto.getChildAt(0).findViewById(R.id.item_content).performClick();
        Dialog checkin = dialogCom(R.id.view_parque_selecionado);
        ((SeekBar) checkin.findViewById(R.id.seek_qtd_tempo_previsto)).setProgress(1);
        assertEquals("1 hora.", texto(checkin, R.id.txt_qtd_tempo_previsto));
        ((SeekBar) checkin.findViewById(R.id.seek_qtd_pessoas)).setProgress(2);
        checkin.findViewById(R.id.btn_efetuar_checkin).performClick();
        confirmarSucesso();
        FluxoDoApp.esperar(() -> tela.findViewById(R.id.btn_fazer_checkout).isShown());
        assertEquals("Passeio Público", ((TextView) tela.findViewById(R.id.txt_nome_parque)).getText().toString());
        TextView tempo = tela.findViewById(R.id.view_txt_permanencia);
        // Right after check-in the timer shows the full expected time.
        assertEquals("01:00:00", tempo.getText().toString());

        // Estender: 30 min a mais; a ocupação conta a visita (10 + 3 pessoas de 25: 3).
        tela.findViewById(R.id.bt_estender_tempo).performClick();
        Dialog estender = dialogCom(R.id.view_permanenciaET);
        assertEquals(3, ocupacao(estender));
        assertEquals("30 min.", texto(estender, R.id.txt_qtd_tempo_previsto));
        estender.findViewById(R.id.btn_efetuar_checkin).performClick();
        confirmarSucesso();
        // The extension adds 30 minutes to what remains: 01:00:00 + 00:30:00 = 01:30:00.
        FluxoDoApp.esperar(() -> "01:30:00".contentEquals(tempo.getText()));
        // Moving the main looper clock 61 seconds counts the timer down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 01:30:00 minus 61 seconds gives 01:28:59.
        assertEquals("01:28:59", tempo.getText().toString());

        tela.findViewById(R.id.btn_fazer_checkout).performClick();
        // Check-out asks for confirmation in its own dialog before the success dialog.
        dialogCom(R.id.btn_efetuar_checkout).findViewById(R.id.btn_efetuar_checkout).performClick();
        confirmarSucesso();
        FluxoDoApp.esperar(() -> tela.findViewById(R.id.bt_fazer_checkin).isShown());
        assertEquals(View.GONE, tela.findViewById(R.id.btn_fazer_checkout).getVisibility());
        // After check-out the card returns to its initial state: check-in button shown, checkout
        // button and timer gone.
        assertEquals(View.GONE, tela.findViewById(R.id.card_cronometro).getVisibility());
    }

    @Test
    public void pushComOCaminhoDosParquesDepoisDoLoginAbreOsParques() throws Exception {
        FluxoDoApp.concederPermissoes();
        FluxoDoApp.onboardVisto();
        // The notification is posted by the app's own messaging service, and its body holds the
        // path "parques".
        FirebaseMessaging servico = Robolectric.buildService(FirebaseMessaging.class).create().get();
        servico.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Parques")
                .addData("body", "{\"Path\":\"parques\",\"Text\":\"Veja a ocupação dos parques\"}").build());
        // The intent of the tapped notification is handed to the login screen, so the path
        // survives the sign-in.
        Intent push = FluxoDoApp.tocarNotificacao();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(login, LoginECidadaoFragment.class) != null);
        FluxoDoApp.entrarNoECidadao(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class), "sessao-teste");
        Intent[] main = new Intent[1];
        // The lambda assigns the next started activity into the array, so the wait ends with the
        // intent MainActivity receives.
        FluxoDoApp.esperar(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
        MainActivity principal = FluxoDoApp.abrir(MainActivity.class, main[0]);
        // With the path carried through, MainActivity opens straight on the parks card.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(principal, CardParquesFragment.class) != null);
    }

    private static void buscar(Dialog modal, String texto) {
        EditText campo = modal.findViewById(R.id.txt_search_parque);
        campo.setText(texto);
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void confirmarSucesso() {
        // The success dialog appears only once the server replies, so the wait comes before the
        // click.
        FluxoDoApp.esperar(() -> dialogCom(R.id.btn_confirmar) != null);
        dialogCom(R.id.btn_confirmar).findViewById(R.id.btn_confirmar).performClick();
    }

    /** O diálogo aberto que mostra a view (o modal de progresso da activity pode estar por cima). */
    private static Dialog dialogCom(int id) {
        List<Dialog> abertos = ShadowDialog.getShownDialogs();
        // The newest dialogs are checked first and closed ones are skipped, so the topmost open
        // dialog holding the view wins.
        for (int i = abertos.size() - 1; i >= 0; i--) {
            if (abertos.get(i).isShowing() && abertos.get(i).findViewById(id) != null) return abertos.get(i);
        }
        return null;
    }

    private static String texto(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int ocupacao(Dialog dialog) {
        // Idling lays out the occupancy row so every icon is a child before counting.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView nivel = dialog.findViewById(R.id.recycler_ocupacao_parque);
        int ativos = 0;
        for (int i = 0; i < nivel.getChildCount(); i++) {
            ImageView boneco = nivel.getChildAt(i).findViewById(R.id.img_boneco_nivel_ocupacao);
            // A figure counts as active when its drawable came from icn_ocupacao_ativo.
            if (shadowOf(boneco.getDrawable()).getCreatedFromResId() == R.drawable.icn_ocupacao_ativo) ativos++;
        }
        return ativos;
    }

    private static List<String> textos(RecyclerView lista, int id) {
        List<String> t = new ArrayList<>();
        // Only laid-out children are read, in screen order, which is why the class sets a tall
        // screen.
        for (int i = 0; i < lista.getChildCount(); i++) t.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        return t;
    }

    /** No centro de Curitiba, toca a categoria Parques do início e espera os parques próximos. */
    private static CardParquesFragment abrirParques(MainActivity main) {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-25.4284);
        aqui.setLongitude(-49.2733);
        aqui.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        RecyclerView menu = FluxoDoApp.fragmento(main, MainCardsFragment.class).getView().findViewById(R.id.recycler_card_menu);
        FluxoDoApp.esperar(() -> menu.getChildCount() > 0);
        View categoria = null;
        // The home menu is scrolled one position at a time until a visible category grid holds a
        // Parques tile.
        for (int p = 0; categoria == null; p++) {
            menu.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < menu.getChildCount(); i++) {
                RecyclerView grade = menu.getChildAt(i).findViewById(R.id.grid_layout_categorias);
                // Hidden grids are skipped, so only a tile the user could see is clicked.
                for (int j = 0; grade != null && grade.isShown() && j < grade.getChildCount(); j++) {
                    if ("Parques".contentEquals(((TextView) grade.getChildAt(j).findViewById(R.id.categoria_titulo)).getText())) categoria = grade.getChildAt(j);
                }
            }
        }
        categoria.performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CardParquesFragment.class) != null);
        CardParquesFragment parques = FluxoDoApp.fragmento(main, CardParquesFragment.class);
        RecyclerView perto = parques.getView().findViewById(R.id.rv_parques_proximos);
        // Returns once at least one nearby park is listed, so callers can read the list at once.
        FluxoDoApp.esperar(() -> perto.getChildCount() > 0);
        return parques;
    }
}
