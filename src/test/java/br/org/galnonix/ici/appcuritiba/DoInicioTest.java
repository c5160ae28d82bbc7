/*
 * Robolectric tests for what the user opens from the home screen after logging in: the bell and
 * its notices, a push notification tapped before login, the Firebase token, integrated services,
 * the digital identity QR code, web pages opened from categories, and the top search. Each test
 * starts from FluxoDoApp.entrar, so it goes through the real login flow with a session name. The
 * helpers at the end find a home section by its position in AppCuritiba.getListaTemas() and bind
 * that row through the adapter. They then wait on the main looper until the expected fragment has
 * a view. The static theme cache is cleared after each test.
 */
package br.org.galnonix.ici.appcuritiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse.TemaEnum;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseMessaging;
import br.org.galnonix.ici.appcuritiba.model.evento.CategoriaEvento;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ModalErrorFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.comunicados.ComunicadosFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.comunicados.DetalhesComunicadoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.corona.CardCovid19Fragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.identidadeDigital.IdentidadeDigitalFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.integrado.IntegradosFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * O que se abre do inicio e da barra do topo: comunicados e push, integrados,
 * identidade digital, paginas web e a pesquisa.
 */
@RunWith(RobolectricTestRunner.class)
public class DoInicioTest {

    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    /** A ordem das secoes do inicio fica em cache estatico no AppCuritiba: nao passa para outra classe de teste. */
    @After
    public void esquecerTemas() throws Exception {
        // The private static field is looked up by name, so renaming it in AppCuritiba makes this
        // @After throw NoSuchFieldException and fail every test.
        java.lang.reflect.Field temas = AppCuritiba.class.getDeclaredField("listaDeTemas");
        // The field is private, so reflection must lift the access check before writing it.
        temas.setAccessible(true);
        // The receiver is null because the field is static.
        temas.set(null, null);
    }

    // ---- comunicados e push ----

    @Test
    public void sinoListaOsComunicadosDoUsuarioEOToqueMostraOTextoEBaixaOContador() throws Exception {
        // inicio returns only after the home response has arrived and the card menu has at least
        // one row, so the badge below is already set.
        MainActivity main = inicio("sessao-teste");
        // The expected badge comes from the server's unread count rather than a literal, and
        // badge() reads 0 when no badge is shown.
        int naoLidos = main.getInicioResponse().getNotificacoes();
        assertEquals(naoLidos, badge(main));

        // The bell opens ComunicadosFragment. The list is filled by a background call, so the test
        // waits for items before asserting the count of 3.
        main.findViewById(R.id.home_notificacao).performClick();
        RecyclerView lista = tela(main, ComunicadosFragment.class).getView().findViewById(R.id.recyclerComunicados);
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() > 0);
        assertEquals(3, lista.getAdapter().getItemCount());
        // linha waits for a laid-out view holder, so these titles come from rows the RecyclerView
        // really shows, in the order the server returned them.
        assertEquals("Vacinação contra a gripe", ((TextView) linha(lista, 0).findViewById(R.id.txt_titulo_comunicado)).getText().toString());
        assertEquals("Seu IPTU está disponível", ((TextView) linha(lista, 1).findViewById(R.id.txt_titulo_comunicado)).getText().toString());

        // Opening the second notice must mark it as read. The assertion below expects the badge to
        // drop by exactly one, for example from 3 to 2.
        linha(lista, 1).performClick();
        TextView texto = tela(main, DetalhesComunicadoFragment.class).getView().findViewById(R.id.txt_detalhe_comunicado);
        FluxoDoApp.esperar(() -> texto.getText().length() > 0);
        // The detail text keeps its line break, so the full string is compared, including the
        // "\n".
        assertEquals("As guias do IPTU deste ano já podem ser geradas no app.\nÀ vista ou parceladas.", texto.getText().toString());
        assertEquals(naoLidos - 1, badge(main));
    }

    @Test
    public void destaqueDoInicioAbreOComunicadoPeloId() throws Exception {
        MainActivity main = inicio("sessao-teste");
        // The DESTAQUES row is bound through the adapter at its theme index. Its first highlight
        // child is tapped, and it must open the same notice that heads the bell list.
        View destaques = secao(main, TemaEnum.DESTAQUES).findViewById(R.id.view_lista_destaques);
        ((android.view.ViewGroup) destaques).getChildAt(0).performClick();

        DetalhesComunicadoFragment detalhe = tela(main, DetalhesComunicadoFragment.class);
        TextView titulo = detalhe.getView().findViewById(R.id.txt_titulo_comunicado);
        FluxoDoApp.esperar(() -> titulo.getText().length() > 0);
        assertEquals("Vacinação contra a gripe", titulo.getText().toString());
    }

    @Test
    public void pushSemCaminhoEspecialAbreOsComunicadosDepoisDoLogin() throws Exception {
        FluxoDoApp.concederPermissoes();
        // setupService creates the FirebaseMessaging service so that onMessageReceived can be
        // called directly, with no Firebase connection.
        FirebaseMessaging servico = Robolectric.setupService(FirebaseMessaging.class);
        // The "body" data is a JSON string. Its Text becomes the notification text, and a Path of
        // "avisos" gets no special route, so the tap leads to the notice list.
        servico.onMessageReceived(new RemoteMessage.Builder("geral_android").addData("title", "Prefeitura")
                .addData("body", "{\"Path\":\"avisos\",\"Text\":\"Feriado municipal\"}").build());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notificacoes = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted for one message.
        assertEquals(1, notificacoes.size());
        Notification n = notificacoes.get(0);
        assertEquals("Prefeitura", shadowOf(n).getContentTitle().toString());
        assertEquals("Feriado municipal", shadowOf(n).getContentText().toString());
        // getSavedIntent unwraps the PendingIntent behind the tap. It points at LoginActivity, not
        // MainActivity, so the user logs in before seeing the notices.
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), toque.getComponent().getClassName());

        // A mensagem so abre o app quando o usuario toca a notificacao.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the onboarding flag set, LoginActivity skips the slides and shows the e-Cidadao
        // login fragment.
        FluxoDoApp.onboardVisto();
        // The activity is built directly with the tap intent so its extras reach the login flow.
        // Being outside FluxoDoApp's opened list, it is not stopped by FluxoDoApp.encerrar.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toque).setup().get();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(login, LoginECidadaoFragment.class) != null);
        FluxoDoApp.entrarNoECidadao(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class), "sessao-teste");
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent it returns, so it must be stored on the first non-null read.
        Intent[] proxima = new Intent[1];
        FluxoDoApp.esperar(() -> (proxima[0] = shadowOf(login).getNextStartedActivity()) != null);
        // abrir opens MainActivity with the intent the login passed on. The notice list must show
        // its 3 items with no bell tap.
        MainActivity main = FluxoDoApp.abrir(MainActivity.class, proxima[0]);

        RecyclerView lista = tela(main, ComunicadosFragment.class).getView().findViewById(R.id.recyclerComunicados);
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 3);
    }

    @Test
    public void tokenNovoDoFirebaseChegaAoApp() throws Exception {
        // The NEW_TOKEN action carries the token as the "token" extra. startCommand(0, 1) delivers
        // it with flags 0 and start id 1, and the service must copy it into the static
        // FIREBASE_TOKEN.
        Robolectric.buildService(FirebaseMessaging.class, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "token-novo")).create().startCommand(0, 1);
        assertEquals("token-novo", FirebaseMessaging.FIREBASE_TOKEN);
    }

    // ---- integrados e identidade digital ----

    @Test
    public void integradoComLinkWebAbreAPaginaDoAppNoSeuEndereco() throws Exception {
        MainActivity main = inicio("sessao-teste");
        // Position 1 of the integrated grid is the service with a web link. item() binds it
        // through the adapter, so it need not be on screen.
        RecyclerView grade = secao(main, TemaEnum.INTEGRADOS).findViewById(R.id.grid_layout_integrados);
        item(grade, 1).performClick();

        IntegradosFragment integrado = tela(main, IntegradosFragment.class);
        TextView nome = integrado.getView().findViewById(R.id.titulo_integado);
        FluxoDoApp.esperar(() -> nome.getText().length() > 0);
        assertEquals("Nota Curitibana", nome.getText().toString());
        // The open button must load the service address with the app's static cookie value
        // appended as the cookie query parameter.
        integrado.getView().findViewById(R.id.bt_integrado).performClick();
        assertEquals("https://nota.example/auto?cookie=" + Constants.cookiet, url(main));
        // This check makes sure the expected URL above carries a real cookie value and not just
        // "cookie=".
        assertTrue(Constants.cookiet.length() > 0);
    }

    @Test
    public void integradoDeAplicativoAbreOAppInstaladoOuALoja() throws Exception {
        MainActivity main = inicio("sessao-teste");
        RecyclerView grade = secao(main, TemaEnum.INTEGRADOS).findViewById(R.id.grid_layout_integrados);
        // Position 0 is the integrated service that is an installed app. Its button text becomes
        // the "instalar" string once the fragment finds the package is missing, which is why the
        // test waits for that text.
        item(grade, 0).performClick();
        View abrir = tela(main, IntegradosFragment.class).getView().findViewById(R.id.bt_integrado);
        FluxoDoApp.esperar(() -> main.getString(R.string.instalar).equals(((TextView) abrir).getText().toString()));
        abrir.performClick();
        // With the package missing, the click starts an activity whose data URI names the package,
        // which is the store page.
        Intent loja = shadowOf(main).getNextStartedActivity();
        assertTrue(loja.getData().toString(), loja.getData().toString().contains("br.org.galnonix.ici.saudeja.curitiba"));

        // Registering a launcher ResolveInfo and an installed PackageInfo in the shadow package
        // manager makes the same package look installed for the second click.
        Intent lancar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("br.org.galnonix.ici.saudeja.curitiba");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(lancar, resolveInfo("br.org.galnonix.ici.saudeja.curitiba"));
        shadowOf(main.getPackageManager()).installPackage(pacote("br.org.galnonix.ici.saudeja.curitiba"));
        abrir.performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        // Once installed, the click launches that package and passes the logged-in user's guid as
        // the "guid" extra.
        assertEquals("br.org.galnonix.ici.saudeja.curitiba", app.getComponent().getPackageName());
        assertEquals(AppCuritiba.usuario.guid, app.getStringExtra("guid"));
    }

    @Test
    public void identidadeDigitalMostraOQrDoCartaoEGerarNovoTroca() throws Exception {
        MainActivity main = inicio("sessao-teste");
        RecyclerView prefs = secao(main, TemaEnum.MINHAPREFS).findViewById(R.id.grid_layout_minha_prefs);
        // Position 0 of Minha Prefs is the digital identity card.
        item(prefs, 0).performClick();

        View tela = tela(main, IdentidadeDigitalFragment.class).getView();
        ImageView qr = tela.findViewById(R.id.qrcode);
        TextView codigo = tela.findViewById(R.id.guid_usuario);
        // lerQr decodes the ImageView bitmap with ZXing, so this checks that the QR code itself
        // encodes the same code the text shows.
        assertEquals("CC1-8F2A61D04B7E", FluxoDoApp.lerQr(qr));
        assertEquals("CC1-8F2A61D04B7E", codigo.getText().toString());

        // Generating a new code is asynchronous. The test waits until the text differs from the
        // old code, then checks that it keeps the "CC1-" prefix and that the QR code matches it.
        tela.findViewById(R.id.btn_gerar_qrcode).performClick();
        FluxoDoApp.esperar(() -> !"CC1-8F2A61D04B7E".equals(codigo.getText().toString()));
        assertTrue(codigo.getText().toString().startsWith("CC1-"));
        assertEquals(codigo.getText().toString(), FluxoDoApp.lerQr(qr));

        // Aberto de novo, o cartao mostra o codigo gerado, nao o antigo.
        IdentidadeDigitalFragment anterior = tela(main, IdentidadeDigitalFragment.class);
        // The test waits until the old fragment is detached. Without that wait, tela() could
        // return the old instance and compare the QR code with itself.
        main.onBackPressed();
        FluxoDoApp.esperar(() -> !anterior.isAdded());
        item(secao(main, TemaEnum.MINHAPREFS).findViewById(R.id.grid_layout_minha_prefs), 0).performClick();
        assertEquals(codigo.getText().toString(), FluxoDoApp.lerQr(tela(main, IdentidadeDigitalFragment.class).getView().findViewById(R.id.qrcode)));
    }

    // ---- paginas web ----

    @Test
    public void noticiasDaRegiaoPelaRegionalDoUsuarioEPelaCategoriaDeNoticias() throws Exception {
        MainActivity main = inicio("sessao-teste");
        RecyclerView prefs = secao(main, TemaEnum.MINHAPREFS).findViewById(R.id.grid_layout_minha_prefs);
        // The last Minha Prefs item is the regional news page. Its URL adds the user's regional,
        // 7, to filtro=2.
        item(prefs, prefs.getAdapter().getItemCount() - 1).performClick();
        assertEquals("https://www.prefeitura.example/app/busca/?filtro=2&regional=7", url(main));

        // After going back, tela waits for the home fragment to have a view again before a
        // category row is bound.
        main.onBackPressed();
        tela(main, MainCardsFragment.class);
        // Category 10 gives the general news search: the same filtro=2 with no regional parameter,
        // on the other host.
        categoria(main, 10).performClick();
        assertEquals("https://www.curitiba.pr.gov.br/app/busca/?filtro=2", url(main));
    }

    @Test
    public void categoriaDeEventosAbreAPaginaFiltradaPelasCategoriasSalvas() throws Exception {
        // The categories are marked active by param and saved before login, so the events page
        // reads the saved choice when the home screen opens.
        List<CategoriaEvento> categorias = CategoriaEvento.atualizarPreferecias();
        for (CategoriaEvento c : categorias) c.ativo = List.of("Cinema", "Museus", "Saúde e bem-estar").contains(c.param);
        AppCuritiba.salvarCategoriasEventos(categorias);

        MainActivity main = inicio("sessao-teste");
        categoria(main, 11).performClick();
        // There is one categoria parameter per active category, percent-encoded as UTF-8 with
        // spaces as %20. For example, "Saúde e bem-estar" becomes Sa%C3%BAde%20e%20bem-estar.
        assertEquals("https://www.prefeitura.example/app/busca/?filtro=3&categoria=Cinema&categoria=Museus&categoria=Sa%C3%BAde%20e%20bem-estar", url(main));
    }

    @Test
    public void covidAbreOSiteDoCoronavirusEUmErroDeCargaMostraAModalQueTentaDeNovo() throws Exception {
        MainActivity main = inicio("sessao-teste");
        // Category 0 opens the COVID card, and its "saiba mais" button loads the coronavirus site
        // in a WebViewFragment.
        categoria(main, 0).performClick();
        tela(main, CardCovid19Fragment.class).getView().findViewById(R.id.bt_saiba_mais_covid).performClick();
        assertEquals("https://corona.curitiba.pr.gov.br/", url(main));

        WebViewFragment pagina = FluxoDoApp.fragmento(main, WebViewFragment.class);
        WebView webView = pagina.getView().findViewById(R.id.webView);
        // The page error is raised through the older onReceivedError(view, code, description, url)
        // overload. Code -2 is WebViewClient.ERROR_HOST_LOOKUP, a host that could not be resolved.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://corona.curitiba.pr.gov.br/");
        ModalErrorFragment modal = tela(main, ModalErrorFragment.class);
        // Retrying must close the modal and put up a new WebViewFragment instance, compared by
        // reference with the old one, that loads the same address again.
        modal.getView().findViewById(R.id.btn_tentar_novamente).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, ModalErrorFragment.class) == null
                && FluxoDoApp.fragmento(main, WebViewFragment.class) != pagina);
        assertEquals("https://corona.curitiba.pr.gov.br/", url(main));
    }

    @Test
    public void seletorDeArquivosDaPaginaDevolveOArquivoEscolhido() throws Exception {
        MainActivity main = inicio("sessao-teste");
        categoria(main, 0).performClick();
        tela(main, CardCovid19Fragment.class).getView().findViewById(R.id.bt_saiba_mais_covid).performClick();
        // The returned URL is ignored; the call only waits until the WebViewFragment has a view.
        url(main);
        WebViewFragment pagina = FluxoDoApp.fragmento(main, WebViewFragment.class);
        WebView webView = pagina.getView().findViewById(R.id.webView);

        // The callback stores its result in the array because a lambda cannot assign a local
        // variable.
        Uri[][] recebido = new Uri[1][];
        ValueCallback<Uri[]> retorno = uris -> recebido[0] = uris;
        // onShowFileChooser must return true, taking charge of the callback. The app then starts a
        // chooser for result that wraps an ACTION_GET_CONTENT intent.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, retorno, parametros("image/*")));
        Intent seletor = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) seletor.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri foto = Uri.parse("content://media/external/images/1");
        // The result is handed to the fragment with request code 1, and the page callback must get
        // an array holding just that URI.
        pagina.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(foto));
        assertEquals(1, recebido[0].length);
        assertEquals(foto, recebido[0][0]);
    }

    @Test
    public void pesquisaDoTopoAbreOPortalComOTermoETermoCurtoNaoAbreNada() throws Exception {
        MainActivity main = inicio("sessao-teste");
        EditText pesquisa = main.findViewById(R.id.txt_pesquisa);
        // "bus" has 3 characters, under the minimum of 4, so no page opens and a toast explains
        // why.
        pesquisa.setText("bus");
        pesquisa.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A condition that is always true only idles the main looper once, so that the toast and
        // any navigation have run.
        FluxoDoApp.esperar(() -> true);
        assertNull(FluxoDoApp.fragmento(main, WebViewFragment.class));
        assertEquals("Insira um texto com pelo menos 4 caracteres.", ShadowToast.getTextOfLatestToast());

        pesquisa.setText("coleta de lixo");
        pesquisa.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The term is percent-encoded, with a space as %20, after filtro=8.
        assertEquals("https://www.curitiba.pr.gov.br/app/busca/?filtro=8&termo=coleta%20de%20lixo", url(main));
    }

    // ---- ajudantes ----

    private static MainActivity inicio(String sessao) throws Exception {
        // The session name is passed to the login page. The wait also needs menu rows, because
        // secao indexes into that adapter.
        MainActivity main = FluxoDoApp.entrar(sessao);
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null && menu(main).getAdapter().getItemCount() > 0);
        return main;
    }

    private static RecyclerView menu(MainActivity main) {
        return FluxoDoApp.fragmento(main, MainCardsFragment.class).getView().findViewById(R.id.recycler_card_menu);
    }

    /** A linha da lista ligada pelo proprio adapter, como a RecyclerView faz ao rolar ate ela. */
    private static View item(RecyclerView lista, int posicao) {
        // A fresh holder is created and bound for the position, so rows that are off screen can be
        // reached too. The view is not attached to the list.
        RecyclerView.Adapter adapter = lista.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(lista, adapter.getItemViewType(posicao));
        adapter.bindViewHolder(holder, posicao);
        return holder.itemView;
    }

    /** A linha que a lista ja mostra na tela. */
    private static View linha(RecyclerView lista, int posicao) {
        // Unlike item(), this waits for a holder the RecyclerView has already laid out, so the
        // returned view is the one on screen.
        FluxoDoApp.esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static View secao(MainActivity main, TemaEnum tema) {
        // The theme's position in the cached theme list is the row index in the menu, so the theme
        // must be in that list.
        return item(menu(main), AppCuritiba.getListaTemas().indexOf(tema));
    }

    private static View categoria(MainActivity main, int posicao) {
        // This binds the CATEGORIAS row first, then binds the category at the given position from
        // its grid.
        return item(secao(main, TemaEnum.CATEGORIAS).findViewById(R.id.grid_layout_categorias), posicao);
    }

    private static <T extends androidx.fragment.app.Fragment> T tela(MainActivity main, Class<T> classe) {
        // Both the fragment and its view must exist. fragmento searches child fragment managers
        // too and returns the first match.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, classe) != null && FluxoDoApp.fragmento(main, classe).getView() != null);
        return FluxoDoApp.fragmento(main, classe);
    }

    /** O endereco que a WebView da tela aberta carregou. */
    private static String url(MainActivity main) {
        // This waits for a WebViewFragment and returns the last URL its WebView shadow recorded as
        // loaded.
        WebView webView = tela(main, WebViewFragment.class).getView().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static int badge(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // This returns 0 when the home item has no badge at all, so a missing badge reads as no
        // unread notices.
        return nav.getBadge(R.id.navigation_inicio) == null ? 0 : nav.getBadge(R.id.navigation_inicio).getNumber();
    }

    private static android.content.pm.ResolveInfo resolveInfo(String pacote) {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pacote;
        // The activity name is the package name plus ".Principal". The launch assertion checks
        // only the package name.
        ri.activityInfo.name = pacote + ".Principal";
        ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pacote;
        return ri;
    }

    private static android.content.pm.PackageInfo pacote(String nome) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = nome;
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = nome;
        return p;
    }

    private static WebChromeClient.FileChooserParams parametros(String tipo) {
        // These parameters ask to open one file of the given MIME type without capture. The title,
        // file name hint and intent are null.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{tipo}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
