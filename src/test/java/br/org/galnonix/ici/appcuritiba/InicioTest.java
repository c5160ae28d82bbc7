/*
 * Robolectric tests for startup: the splash and onboarding, the server refusing an old build, the
 * e-Cidadao login with known and unknown sessions, and the home screen's contents and navigation.
 * A tall screen qualifier is used so more rows are laid out, because textos and exibida only see
 * views that are shown. Most tests go through FluxoDoApp and wait on the main looper for
 * asynchronous server replies. The helpers at the end walk the view tree to find views by id, by
 * text or by visibility.
 */
package br.org.galnonix.ici.appcuritiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.SplashScreenActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.MainCardAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.login.LoginFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.login.ValidaVersaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.onboard.OnboardFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** O inicio do app: onboarding, versao, login do e-Cidadao e a tela principal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class InicioTest {

    /**
     * The same ServidorDeTeste wraps the whole class. The version test changes its minimum version
     * and restores it, because later tests share that server.
     */
    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    @Test
    public void primeiraVezOLancadorMostraOOnboardingEConcluirGuardaOVistoELevaAoLogin() {
        // Permissions are granted first so the splash can move on. peekNextStartedActivity waits
        // without removing the intent, and getNextStartedActivity then takes it to open the login.
        FluxoDoApp.concederPermissoes();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        FluxoDoApp.esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        LoginActivity login = FluxoDoApp.abrir(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        View onboard = FluxoDoApp.fragmento(login, OnboardFragment.class).getView();
        ViewPager slides = onboard.findViewById(R.id.slideViewPager);
        View concluir = onboard.findViewById(R.id.btnFinish);
        // There are four slides, and the finish button stays hidden until the last one.
        assertEquals(4, slides.getAdapter().getCount());
        assertEquals(View.GONE, concluir.getVisibility());

        // Index 3 is the last of the four pages. Idling the looper lets the page-change listener
        // show the finish button.
        slides.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, concluir.getVisibility());
        // A ultima pagina, a vista, esconde a sua faixa de informacao.
        View ultima = null;
        // The last page is found by its title rather than by child index, so the check does not
        // depend on the order in which the ViewPager holds its pages.
        for (int i = 0; i < slides.getChildCount(); i++) {
            TextView titulo = slides.getChildAt(i).findViewById(R.id.sliderTitulo);
            if ("Serviços da Prefeitura na palma da sua mão".contentEquals(titulo.getText())) ultima = slides.getChildAt(i);
        }
        assertEquals(View.GONE, ultima.findViewById(R.id.view_infor_slider).getVisibility());
        concluir.performClick();

        // Finishing stores the seen flag under this preferences file and key. The relaunched login
        // reads it and goes straight to the e-Cidadao fragment with no onboarding.
        assertTrue(login.getSharedPreferences("PREFERENCES_ONBOARD", Context.MODE_PRIVATE)
                .getBoolean("ONBOARD_VISUALIZADO_VERSAO_3.0.1_3", false));
        LoginActivity denovo = FluxoDoApp.abrir(LoginActivity.class, shadowOf(login).getNextStartedActivity());
        assertNull(FluxoDoApp.fragmento(denovo, OnboardFragment.class));
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(denovo, LoginECidadaoFragment.class) != null);
    }

    @Test
    public void buildQueOServidorRecusaMostraValidaVersaoQueLevaALoja() {
        // Raising the minimum to 183 makes the server refuse this build. The finally block puts
        // back 182 so the following tests in the class can log in.
        servidor.servidor.exigirVersaoMinima("A", 183);
        try {
            FluxoDoApp.concederPermissoes();
            FluxoDoApp.onboardVisto();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(login, ValidaVersaoFragment.class) != null);
            // While the version is refused, the e-Cidadao login fragment must not appear.
            assertNull(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class));

            AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialogo.findViewById(android.R.id.message)).getText().toString().contains("desatualizado"));
            // The dialog's positive button must open the Play Store details page with ACTION_VIEW.
            dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent loja = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, loja.getAction());
            assertTrue(loja.getDataString().startsWith("https://play.google.com/store/apps/details"));
        } finally {
            servidor.servidor.exigirVersaoMinima("A", 182);
        }
    }

    @Test
    public void sessaoDesconhecidaFicaNoLoginComAMensagemDoApp() throws Exception {
        LoginActivity login = FluxoDoApp.abrirLogin();
        LoginECidadaoFragment pagina = FluxoDoApp.fragmento(login, LoginECidadaoFragment.class);
        FluxoDoApp.entrarNoECidadao(pagina, "sessao-expirada");
        // The wait ends on the first toast. The asserts then check that nothing navigated and that
        // the same login fragment instance is still shown.
        FluxoDoApp.esperar(() -> ShadowToast.getLatestToast() != null);

        // O POST nao trata o 401 como erro: a resposta vira um usuario de id 0, que doLogin recusa.
        assertEquals("Não foi possível efetuar o login", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppCuritiba.usuario.id);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertSame(pagina, FluxoDoApp.fragmento(login, LoginECidadaoFragment.class));
    }

    /** A tela de login com o usuario ja entrado no e-Cidadao (ao voltar a ela) entra direto no app. */
    @Test
    public void voltarAoLoginJaEntradoNoECidadaoEntraNoApp() throws Exception {
        LoginActivity login = FluxoDoApp.abrirLogin();
        FluxoDoApp.entrarNoECidadao(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class), "sessao-teste");
        // The first login takes the started MainActivity intent, so the peek after going back sees
        // only the one started by the return.
        FluxoDoApp.esperar(() -> shadowOf(login).getNextStartedActivity() != null);

        login.getOnBackPressedDispatcher().onBackPressed();
        FluxoDoApp.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginFragment tela = FluxoDoApp.fragmento(login, LoginFragment.class);
        // The "entrar" button stays hidden because the login screen goes straight on to
        // MainActivity for a user who is already signed in.
        assertEquals(View.GONE, tela.getView().findViewById(R.id.entrarApp).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginComSessaoConhecidaChegaAoInicioComONomeEAsSecoesDoServidor() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        View inicio = FluxoDoApp.fragmento(main, MainCardsFragment.class).getView();
        View secoes = inicio.findViewById(R.id.recycler_card_menu);
        // The sections fill in after the home response, so the wait is on a card text and not just
        // on the response.
        FluxoDoApp.esperar(() -> textos(secoes).contains("Cartão nº 1234567890"));

        assertEquals("Maria", ((TextView) inicio.findViewById(R.id.nome)).getText().toString());
        assertEquals("Maria, o que você procura?", ((TextView) inicio.findViewById(R.id.txt_nome_procura)).getText().toString());
        TabLayout abas = inicio.findViewById(R.id.tab_menu_principal);
        List<String> nomesAbas = new ArrayList<>();
        for (int i = 0; i < abas.getTabCount(); i++) nomesAbas.add(abas.getTabAt(i).getText().toString());
        // The tabs must follow the theme list order, one tab per theme description.
        assertEquals(TemaDeInteresse.getDescricaoDeTemas(AppCuritiba.getListaTemas()), nomesAbas);
        // Minha Prefs (cartao, saude, 156, cartao de transporte), destaques, categorias e integrados.
        assertTrue(textos(secoes).containsAll(Arrays.asList("Cartão Curitiba", "Consulta - Clínico Geral", "R$ 23,40",
                "Vacinação contra a gripe", "COVID-19", "Parques", "Eventos", "Saúde Já Curitiba", "Nota Curitibana")));
        // Os comunicados nao lidos de Maria no stand-in.
        assertEquals(3, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getBadge(R.id.navigation_inicio).getNumber());
    }

    @Test
    public void inicioSemOsDadosDoServidorAvisaUmaVezSo() throws Exception {
        // The intent is only peeked here, so the getNextStartedActivity call in the try block
        // still finds it.
        LoginActivity login = FluxoDoApp.abrirLogin();
        FluxoDoApp.entrarNoECidadao(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class), "sessao-teste");
        FluxoDoApp.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The property is saved so it can be put back. Port 9 on localhost is the discard port,
        // where no server is expected, so MainActivity's home request fails.
        String servidorDoApp = System.getProperty("ici.servidor");
        // O servidor sai do ar entre o login e a tela principal.
        System.setProperty("ici.servidor", "http://127.0.0.1:9");
        try {
            MainActivity main = FluxoDoApp.abrir(MainActivity.class, shadowOf(login).getNextStartedActivity());
            // After the first toast, the looper keeps running for about one more second. That lets
            // any second toast appear, and the count must still be exactly 1.
            FluxoDoApp.esperar(() -> ShadowToast.shownToastCount() > 0);
            long fim = System.currentTimeMillis() + 1000;
            FluxoDoApp.esperar(() -> System.currentTimeMillis() > fim);
            assertEquals("Não foi possível carregar as informações.", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(main.getInicioResponse());
        } finally {
            System.setProperty("ici.servidor", servidorDoApp);
        }
    }

    /** Ao rolar, o RecyclerView reusa as linhas para outros temas: cada uma mostra so a sua secao, uma vez. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void linhaReusadaMostraSoASecaoDoSeuTemaUmaVez() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        RecyclerView secoes = FluxoDoApp.fragmento(main, MainCardsFragment.class).getView().findViewById(R.id.recycler_card_menu);
        RecyclerView.Adapter adaptador = secoes.getAdapter();
        // A single holder of view type 0 is bound in turn to several themes, as happens when the
        // list reuses a row while scrolling.
        RecyclerView.ViewHolder linha = adaptador.createViewHolder(secoes, 0);
        List<TemaDeInteresse.TemaEnum> temas = AppCuritiba.getListaTemas();
        adaptador.bindViewHolder(linha, temas.indexOf(TemaDeInteresse.TemaEnum.DESTAQUES));
        adaptador.bindViewHolder(linha, temas.indexOf(TemaDeInteresse.TemaEnum.INTEGRADOS));
        assertEquals(View.VISIBLE, linha.itemView.findViewById(R.id.view_integrados).getVisibility());

        adaptador.bindViewHolder(linha, temas.indexOf(TemaDeInteresse.TemaEnum.MINHAPREFS));
        assertEquals(View.VISIBLE, linha.itemView.findViewById(R.id.view_minha_prefs).getVisibility());
        // Moving from INTEGRADOS to MINHAPREFS must hide the integrated view that the earlier bind
        // showed.
        assertEquals(View.GONE, linha.itemView.findViewById(R.id.view_integrados).getVisibility());

        adaptador.bindViewHolder(linha, temas.indexOf(TemaDeInteresse.TemaEnum.DESTAQUES));
        // DESTAQUES was bound twice on this holder, so an equal child count shows the second bind
        // replaced the highlights and did not add to them.
        assertEquals(main.getInicioResponse().getDestaques().size(),
                ((ViewGroup) linha.itemView.findViewById(R.id.view_lista_destaques)).getChildCount());
    }

    @Test
    public void categoriasEBarraDoInicioLevamATelaDeCadaServico() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        MainCardsFragment inicio = FluxoDoApp.fragmento(main, MainCardsFragment.class);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        Map<String, Integer> destinos = new LinkedHashMap<>();
        destinos.put("COVID-19", R.id.navigation_corona_virus);
        destinos.put("Transporte", R.id.mobile_navigation_onibus);
        destinos.put("IPTU", R.id.mobile_navigation_iptu);
        destinos.put("156", R.id.navigation_curitiba156);
        destinos.put("Saúde", R.id.navigation_saude);
        destinos.put("Cursos", R.id.mobile_navigation_aprendere);
        destinos.put("Livros", R.id.mobile_navigation_curitiba_le);
        destinos.put("Trânsito", R.id.mobile_navigation_boletim_transito);
        destinos.put("ISS", R.id.mobile_navigation_iss);
        destinos.put("Parques", R.id.mobile_navigation_parques);
        destinos.put("Notícias", R.id.navigation_webview_noticia_inicio);
        destinos.put("Eventos", R.id.navigation_webview_eventos_inicio);
        for (Map.Entry<String, Integer> d : destinos.entrySet()) {
            // The grid is looked up again on each pass because going back rebuilds the home view.
            // exibida returns only a grid that is shown.
            RecyclerView grade = (RecyclerView) exibida(FluxoDoApp.fragmento(main, MainCardsFragment.class).getView(), R.id.grid_layout_categorias);
            // comTexto finds the label. The climb stops at the grid's direct child, which is the
            // item that takes the click.
            View item = comTexto(grade, d.getKey());
            while (item.getParent() != grade) item = (View) item.getParent();
            item.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // estaEm also accepts a parent graph, because some targets are nested navigation
            // graphs and the current destination is then their start screen.
            assertTrue(d.getKey(), estaEm(nav.getCurrentDestination(), d.getValue()));
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.id.navigation_inicio, nav.getCurrentDestination().getId());
        }

        // Calling navegarCard with unknown position 99 must fall through to the "em breve" toast.
        new MainCardAdapter(inicio).navegarCard(TemaDeInteresse.TemaEnum.CATEGORIAS, 99, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Em breve mais uma função para você.", ShadowToast.getTextOfLatestToast());

        // A barra do alto: o sino, o nome e a pesquisa.
        inicio.getView().findViewById(R.id.home_notificacao).performClick();
        assertEquals(R.id.navigation_notificacoes, nav.getCurrentDestination().getId());
        main.onBackPressed();
        // The fragment is fetched again after going back because the earlier instance's view may
        // no longer be the one on screen.
        inicio = FluxoDoApp.fragmento(main, MainCardsFragment.class);
        inicio.getView().findViewById(R.id.nome).performClick();
        assertEquals(R.id.navigation_minha_conta, nav.getCurrentDestination().getId());
        main.onBackPressed();
        EditText pesquisa = FluxoDoApp.fragmento(main, MainCardsFragment.class).getView().findViewById(R.id.txt_pesquisa);
        pesquisa.setText("IPTU 2026");
        pesquisa.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(R.id.navigation_webview_pesquisa_inicio, nav.getCurrentDestination().getId());
        // The search term reaches the web view as the URL_WEBVIEW argument, with the space encoded
        // as %20.
        assertEquals("https://www.curitiba.pr.gov.br/app/busca/?filtro=8&termo=IPTU%202026",
                nav.getCurrentBackStackEntry().getArguments().getString(WebViewFragment.URL_WEBVIEW));
    }

    private static boolean estaEm(NavDestination destino, int id) {
        // This walks from the destination up through its parent graphs until the id matches or the
        // root is passed.
        for (NavDestination d = destino; d != null; d = d.getParent()) if (d.getId() == id) return true;
        return false;
    }

    private static View exibida(View raiz, int id) {
        // A view counts only if it has the id and isShown is true, meaning it and all its
        // ancestors are visible. Otherwise the search goes depth-first into its children.
        if (raiz.getId() == id && raiz.isShown()) return raiz;
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View v = exibida(((ViewGroup) raiz).getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View comTexto(View raiz, String texto) {
        // This returns the first TextView in depth-first order whose text equals the string
        // exactly, whether or not it is shown.
        if (raiz instanceof TextView && texto.contentEquals(((TextView) raiz).getText())) return raiz;
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View v = comTexto(((ViewGroup) raiz).getChildAt(i), texto);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static List<String> textos(View raiz) {
        List<String> lista = new ArrayList<>();
        // Only shown TextViews are collected, in depth-first order, so hidden sections do not add
        // their texts.
        if (raiz instanceof TextView && raiz.isShown()) lista.add(((TextView) raiz).getText().toString());
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) lista.addAll(textos(((ViewGroup) raiz).getChildAt(i)));
        }
        return lista;
    }
}
