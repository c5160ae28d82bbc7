/*
 * End-to-end Robolectric tests of the account and settings screens, reached from the name on the
 * home cards. They cover sign-out, notification topic switches, the update and onboarding buttons,
 * tab reordering, event category filters and fingerprint login. Each test logs in through
 * FluxoDoApp against the test server rule and opens screens by clicking their views. It waits with
 * FluxoDoApp.esperar until each fragment is attached and has a view. The tab order lives in a
 * static cache in AppCuritiba and is reset after every test, so one test's order cannot leak into
 * the next.
 */
package br.org.galnonix.ici.appcuritiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.model.evento.CategoriaEventoEnum;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.ResetActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.configuracoes.ConfiguracoesFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.orderby.OrdenavelListView;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.login.LoginFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.minhaConta.MinhaContaFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.onboard.OnboardFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.organizarTela.OrganizarTelaFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Minha conta e configuracoes, a partir do nome na barra do inicio. */
@RunWith(RobolectricTestRunner.class)
public class ContaEConfiguracoesTest {

    /**
     * The rule runs the server the app talks to for the whole of each test.
     */
    @Rule
    public ServidorDeTeste servidor = new ServidorDeTeste();

    /** A ordem das abas fica guardada em AppCuritiba; cada teste comeca da salva (ou da padrao). */
    @After
    public void esquecerOrdemDasAbas() throws Exception {
        Field lista = AppCuritiba.class.getDeclaredField("listaDeTemas");
        lista.setAccessible(true);
        // Null makes the next getListaTemas call reload the order from preferences.
        lista.set(null, null);
    }

    private static <T extends Fragment> T tela(MainActivity main, Class<T> classe) {
        // Waits until the fragment is attached and also has its view, because callers use the view
        // at once; fragmento is called again to return it.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, classe) != null && FluxoDoApp.fragmento(main, classe).getView() != null);
        return FluxoDoApp.fragmento(main, classe);
    }

    private static MinhaContaFragment abrirMinhaConta(MainActivity main) {
        // The name is clicked only after the home response has arrived.
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        tela(main, MainCardsFragment.class).getView().findViewById(R.id.nome).performClick();
        return tela(main, MinhaContaFragment.class);
    }

    private static ConfiguracoesFragment abrirConfiguracoes(MainActivity main) {
        abrirMinhaConta(main).getView().findViewById(R.id.view_menu_configuracoes).performClick();
        return tela(main, ConfiguracoesFragment.class);
    }

    /** Volta (botao voltar) das configuracoes e da conta ao inicio. */
    private static View voltarAoInicio(MainActivity main) {
        // Presses back once per screen until the home cards fragment is found. Before each next
        // press it waits for the current fragment, account or settings, to detach.
        while (FluxoDoApp.fragmento(main, MainCardsFragment.class) == null) {
            Fragment atual = FluxoDoApp.fragmento(main, MinhaContaFragment.class) != null
                    ? FluxoDoApp.fragmento(main, MinhaContaFragment.class) : FluxoDoApp.fragmento(main, ConfiguracoesFragment.class);
            main.onBackPressed();
            FluxoDoApp.esperar(() -> !atual.isAdded());
        }
        return tela(main, MainCardsFragment.class).getView();
    }

    /** A linha (o pai do texto) que mostra o texto dado, entre as postas na tela. */
    private static View linhaComTexto(View raiz, String texto) {
        // Depth-first search that returns the parent of the first TextView whose text equals texto
        // exactly. That parent is the row holding the switch or click. Returns null when no view
        // in the tree matches.
        if (raiz instanceof TextView && texto.equals(((TextView) raiz).getText().toString())) return (View) raiz.getParent();
        // For views that are not groups the loop runs zero times.
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            View achou = linhaComTexto(((ViewGroup) raiz).getChildAt(i), texto);
            if (achou != null) return achou;
        }
        return null;
    }

    @Test
    public void minhaContaMostraOPerfilAbreSuasPaginasESairVoltaAoLoginSemUsuario() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        MinhaContaFragment conta = abrirMinhaConta(main);
        TextView nome = conta.getView().findViewById(R.id.txt_nome_usuario);
        // The name loads asynchronously, so the test waits for the text instead of asserting it at
        // once.
        FluxoDoApp.esperar(() -> "Maria Silva Santos".equals(nome.getText().toString()));

        conta.getView().findViewById(R.id.view_redefinicao_de_senha).performClick();
        // getNextStartedActivity returns the intent the activity tried to start.
        assertEquals(ResetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        conta.getView().findViewById(R.id.view_politica_privacidade).performClick();
        assertEquals("https://api-curitibamobile.curitiba.pr.gov.br/privacidade.html",
                tela(main, WebViewFragment.class).getArguments().getString(WebViewFragment.URL_WEBVIEW));
        // Back returns from the web page to the account screen before signing out.
        main.onBackPressed();

        tela(main, MinhaContaFragment.class).getView().findViewById(R.id.view_btn_sair).performClick();
        // Sign-out finishes the main activity, starts login and leaves AppCuritiba.usuario null.
        FluxoDoApp.esperar(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppCuritiba.usuario);
    }

    @Test
    public void chaveGeralTiraEDevolveOsTresTopicosEDoBoletimOsDosBairrosVinculados() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        List<String> tres = Arrays.asList("geral_android", "centro_geo_android", "30a39_android");
        List<String> boletim = Arrays.asList("boletim_centro", "boletim_batel");
        View config = abrirConfiguracoes(main).getView();
        // Topics are subscribed asynchronously once settings open, so the test waits for all
        // three.
        FluxoDoApp.esperar(() -> fcm.getTopicos().containsAll(tres));

        // The first click turns the general switch off and removes all three topics. The second
        // click turns it back on, and the topics return without waiting.
        config.findViewById(R.id.switchGeral).performClick();
        for (String t : tres) assertFalse(t, fcm.getTopicos().contains(t));
        config.findViewById(R.id.switchGeral).performClick();
        assertTrue(fcm.getTopicos().containsAll(tres));

        // The bulletin switch also stores its state in AppCuritiba. Turning it back on subscribes
        // the linked-neighbourhood topics asynchronously, hence the wait.
        config.findViewById(R.id.switchBoletim).performClick();
        assertFalse(AppCuritiba.getBoletimTransitoHabilitado());
        for (String t : boletim) assertFalse(t, fcm.getTopicos().contains(t));
        config.findViewById(R.id.switchBoletim).performClick();
        assertTrue(AppCuritiba.getBoletimTransitoHabilitado());
        FluxoDoApp.esperar(() -> fcm.getTopicos().containsAll(boletim));
    }

    @Test
    public void buscarAtualizacaoAbreALojaEOOnboardVoltaAsConfiguracoesSemRepetirAsCategorias() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View config = abrirConfiguracoes(main).getView();
        config.findViewById(R.id.btn_buscar_atualizacao).performClick();
        // The update button starts a market details intent for the app's own package.
        assertEquals("market://details?id=br.org.galnonix.ici.appcuritiba", shadowOf(main).getNextStartedActivity().getDataString());

        config.findViewById(R.id.onboard).performClick();
        // Finishing onboarding opened from settings must return to settings without finishing the
        // main activity.
        tela(main, OnboardFragment.class).getView().findViewById(R.id.btnFinish).performClick();
        RecyclerView categorias = tela(main, ConfiguracoesFragment.class).getView().findViewById(R.id.rcv_categoria_evento);
        assertFalse(main.isFinishing());
        // A count equal to the number of categories shows the list was not filled a second time on
        // return.
        assertEquals(CategoriaEventoEnum.values().length, categorias.getAdapter().getItemCount());
    }

    @Test
    public void novaOrdemSalvaEmOrganizarTelaEAOrdemDasAbasDoInicio() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        abrirConfiguracoes(main).getView().findViewById(R.id.preferencias).performClick();
        OrganizarTelaFragment organizar = tela(main, OrganizarTelaFragment.class);
        OrdenavelListView lista = organizar.getView().findViewById(R.id.listview_dinamica);
        // Waits until the list shows its two rows.
        FluxoDoApp.esperar(() -> lista.getChildCount() == 2);

        // Um toque longo segura "Integrados" (a segunda linha) e o dedo a leva sobre a primeira.
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
        // Two pixels below the first row's top, so the touch falls inside that row; the MOVE and
        // then UP events drop the held row there.
        int y = lista.getChildAt(0).getTop() + 2;
        lista.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        lista.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Done saves the new order and closes the screen, which the wait below confirms.
        organizar.getView().findViewById(R.id.btn_pronto_organizar).performClick();
        FluxoDoApp.esperar(() -> !organizar.isAdded());

        TabLayout abas = voltarAoInicio(main).findViewById(R.id.tab_menu_principal);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < abas.getTabCount(); i++) textos.add(abas.getTabAt(i).getText().toString());
        // Home tab titles, read in display order after the drag moved Integrados up.
        assertEquals(Arrays.asList("Minha Prefs", "Minhas notificações", "Integrados", "Principais serviços"), textos);
    }

    @Test
    public void categoriaDeEventoDesligadaNasConfiguracoesSaiDaUrlDaPaginaDeEventos() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View config = abrirConfiguracoes(main).getView();
        // Opens the event category section.
        config.findViewById(R.id.categoria_evento).performClick();
        RecyclerView categorias = config.findViewById(R.id.rcv_categoria_evento);
        FluxoDoApp.esperar(() -> linhaComTexto(categorias, "Cinema") != null);
        // Turns Cinema off.
        linhaComTexto(categorias, "Cinema").findViewById(R.id.switch_categoria).performClick();
        // Numa lista mais baixa que as categorias, rolar religa as linhas a outras categorias.
        categorias.getLayoutParams().height = 300;
        categorias.requestLayout();
        FluxoDoApp.esperar(() -> categorias.getChildCount() < CategoriaEventoEnum.values().length);
        // Scrolling far down and back rebinds the Cinema row from the adapter, so an unchecked
        // switch proves the off state was stored and is not leftover view state.
        categorias.scrollBy(0, 5000);
        categorias.scrollBy(0, -5000);
        assertFalse(((SwitchCompat) linhaComTexto(categorias, "Cinema").findViewById(R.id.switch_categoria)).isChecked());

        View inicio = voltarAoInicio(main);
        ((TabLayout) inicio.findViewById(R.id.tab_menu_principal)).getTabAt(2).select();
        // Cards list of the third tab, index 2, which holds Eventos.
        RecyclerView cards = inicio.findViewById(R.id.recycler_card_menu);
        FluxoDoApp.esperar(() -> linhaComTexto(cards, "Eventos") != null);
        linhaComTexto(cards, "Eventos").performClick();
        String url = tela(main, WebViewFragment.class).getArguments().getString(WebViewFragment.URL_WEBVIEW);
        // The page URL keeps the remaining categories and no longer has Cinema.
        assertTrue(url, url.startsWith("https://www.prefeitura.example/app/busca/?filtro=3&categoria=Artesanato&"));
        assertFalse(url, url.contains("categoria=Cinema"));
    }

    // ---- entrar com a digital ----

    private static ShadowFingerprintManager leitorDeDigital() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the device report fingerprint hardware; each test sets the number of enrolled
        // fingerprints itself.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager leitor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        leitor.setIsHardwareDetected(true);
        return leitor;
    }

    private static SharedPreferences preferenciasDeLogin() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginFragment.PREFERENCES_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * Abre o login com a sessao do e-Cidadao guardada no app (AppCuritiba.usuario, em memoria: o
     * app nao grava o login), como fica de uma entrada anterior.
     */
    private static LoginActivity abrirLoginComSessaoGuardada() {
        // Permissions and onboarding are marked done first, so setup goes straight to login.
        FluxoDoApp.concederPermissoes();
        FluxoDoApp.onboardVisto();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppCuritiba.usuario.sessaoCidadao = "sessao-teste";
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(login, LoginECidadaoFragment.class) != null);
        return login;
    }

    @Test
    public void ligadaNasConfiguracoesComDigitalCadastradaUmaBoaLeituraNoLoginChegaAoInicio() throws Exception {
        // One enrolled fingerprint, so the switch is allowed to turn on.
        leitorDeDigital().setDefaultFingerprints(1);
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        SwitchCompat biometria = abrirConfiguracoes(main).getView().findViewById(R.id.touchid_biometria);
        biometria.performClick();
        // The switch stores its choice under this key in the login preferences.
        assertTrue(preferenciasDeLogin().getBoolean("TOUCH_ID_LOGIN_3", false));

        LoginActivity login = abrirLoginComSessaoGuardada();
        FluxoDoApp.esperar(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A successful reading finishes login and starts the main activity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        FluxoDoApp.esperar(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Maria Silva Santos", AppCuritiba.usuario.nome);
    }

    @Test
    public void semDigitalCadastradaAChaveNaoLigaESemAPreferenciaNenhumaLeituraComeca() throws Exception {
        ShadowFingerprintManager leitor = leitorDeDigital();
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        SwitchCompat biometria = abrirConfiguracoes(main).getView().findViewById(R.id.touchid_biometria);
        biometria.performClick();
        // With no fingerprint enrolled, the click leaves the switch off and shows a toast.
        assertFalse(biometria.isChecked());
        // The default of true would pass a missing key as true, so this shows false was actually
        // stored.
        assertFalse(preferenciasDeLogin().getBoolean("TOUCH_ID_LOGIN_3", true));
        assertEquals("Nenhuma impressão digital cadastrada.", ShadowToast.getTextOfLatestToast());

        // Enrolling a fingerprint afterwards does not start a reading, because the preference
        // stayed false.
        leitor.setDefaultFingerprints(1);
        abrirLoginComSessaoGuardada();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }
}
