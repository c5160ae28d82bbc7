/*
 * Robolectric tests that log in through FluxoDoApp and drive MainActivity from the home screen
 * into the Curitiba Le section, backed by a ServidorDeTeste rule. They cover the two bookshelf
 * lists and the book details dialog, reading a book as a downloaded PDF or in a WebView, the
 * user's own shelf with removal, the reading-house map, and QR redemption. Each test clicks real
 * views and then polls with FluxoDoApp.esperar until the asynchronous loads have settled. The
 * dialog helpers read ShadowDialog's list of shown dialogs, so callers reset that list before an
 * action whose dialog they want to inspect.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderActivity;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderFragment;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.WebViewActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Curitiba Le aberto do inicio: estante, minha estante, casas de leitura, resgate por QR. */
@RunWith(RobolectricTestRunner.class)
public class CuritibaLeTest {

    /**
     * Non-static rule, so JUnit creates a new ServidorDeTeste instance for every test method in
     * this class.
     */
    @Rule
    public ServidorDeTeste servidor = new ServidorDeTeste();


    /**
     * Navigates from home to the shelf, waits for the fragment's view and at least one row in the
     * general collection, then closes the instruction dialog. It expects that dialog to appear, so
     * it only fits the first shelf visit after a login.
     */
    private static View estante(MainActivity main) {
        main.navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_curitiba_le, null);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class) != null
                && FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class).getView() != null);
        View tela = FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class).getView();
        // Rows arrive asynchronously; without this wait titulos would read an empty list.
        FluxoDoApp.esperar(() -> ((RecyclerView) tela.findViewById(R.id.rv_acervo_geral)).getChildCount() > 0);
        // Na primeira visita abre a instrucao da Minha Estante.
        dialogo().findViewById(R.id.img_close_dialog).performClick();
        return tela;
    }

    /** O ultimo dialogo aberto na tela com botoes (nao o de progresso das tarefas), a vista da sua janela. */
    private static View dialogo() {
        // Polls until aberto finds a qualifying dialog. The decor view is returned so callers can
        // find the dialog's own layout ids.
        FluxoDoApp.esperar(() -> aberto() != null);
        return aberto().getWindow().getDecorView();
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the first one still showing that
     * is either a CustomDialog or has a visible positive button, as an AlertDialog with OK does.
     * Anything else, such as a progress dialog, is skipped, and null means none matched yet.
     */
    private static Dialog aberto() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog d = dialogos.get(i);
            View ok = d.findViewById(android.R.id.button1);
            if (d.isShowing() && (d instanceof CustomDialog || ok != null && ok.getVisibility() == View.VISIBLE)) return d;
        }
        return null;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the attached child views in screen order, not the adapter, so only rows that are laid
     * out are counted.
     */
    private static List<String> titulos(RecyclerView lista) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) r.add(texto(lista.getChildAt(i), R.id.txt_nome_livro));
        return r;
    }

    /** Toca o livro e espera o modal de detalhes (535). */
    private static View detalhes(RecyclerView lista, String titulo) {
        // Clears older dialogs, such as the first-visit instruction or an earlier details dialog,
        // so dialogo can only return the one this click opens.
        ShadowDialog.reset();
        // If the title is absent, indexOf gives -1, getChildAt returns null, and the click throws.
        lista.getChildAt(titulos(lista).indexOf(titulo)).performClick();
        View d = dialogo();
        assertEquals(titulo, texto(d, R.id.txt_nome_livro));
        return d;
    }

    /** A leitura abre, pelo GenericFileProvider, o PDF baixado do livro. */
    private static void abrePdf(Intent leitura, int livro, String texto) throws Exception {
        // The file name is the book id: for example, livro 2 gives "2.pdf".
        File pdf = Util.getFile(3, livro + ".pdf");
        assertEquals(Intent.ACTION_VIEW, leitura.getAction());
        assertEquals("application/pdf", leitura.getType());
        // The data must equal the content URI for exactly that file under the app's provider
        // authority.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "br.org.galnonix.ici.appcuritiba.fileprovider", pdf), leitura.getData());
        // ISO_8859_1 maps every byte to one char, so binary PDF bytes decode without error and
        // both the header and the plain text can be searched.
        String conteudo = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(conteudo.startsWith("%PDF") && conteudo.contains(texto));
    }

    @Test
    public void estanteListaOsLivrosEUmLivroAdicionadoBaixaOPdfQueALeituraAbre() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View tela = estante(main);
        RecyclerView acervo = tela.findViewById(R.id.rv_acervo_geral);
        // Both shelves are expected in this exact order.
        assertEquals(List.of("Dom Casmurro", "O Cortiço"), titulos(acervo));
        assertEquals(List.of("Contos da Boca Maldita", "Poemas do Largo"), titulos(tela.findViewById(R.id.rv_estante_curitiba)));

        View d = detalhes(acervo, "Dom Casmurro");
        assertEquals("Autor: Machado de Assis", texto(d, R.id.txt_autor_livro));
        assertEquals("Adicionar à minha estante", texto(d, R.id.btn_extra));
        d.findViewById(R.id.btn_extra).performClick();
        // Adding is asynchronous, so the test waits for the same button to switch from add to
        // read.
        FluxoDoApp.esperar(() -> texto(d, R.id.btn_extra).equals("Ler livro"));
        assertEquals("Livro adicionado com sucesso.", ShadowToast.getTextOfLatestToast());

        // The second click on the same button now reads, which starts the PDF intent for book 1.
        d.findViewById(R.id.btn_extra).performClick();
        abrePdf(shadowOf(main).getNextStartedActivity(), 1, "Dom Casmurro");

        // De volta da leitura (a lista recarrega ao voltar), a busca do acervo ainda filtra.
        TextView busca = tela.findViewById(R.id.pesquisa_linhas_onibus);
        // Typing "Dom" filters the collection down to one title.
        busca.setText("Dom");
        FluxoDoApp.esperar(() -> List.of("Dom Casmurro").equals(titulos(acervo)));
        FluxoDoApp.sairEVoltar(main);
        // After returning, the reloaded list shows both books again even though "Dom" is still
        // typed. The new search "Cor" then has to filter this fresh list.
        FluxoDoApp.esperar(() -> titulos(acervo).size() == 2);
        busca.setText("Cor");
        FluxoDoApp.esperar(() -> List.of("O Cortiço").equals(titulos(acervo)));
    }

    @Test
    public void livroDaEstanteCuritibaEhAdicionadoELidoNaWebView() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View tela = estante(main);
        View d = detalhes(tela.findViewById(R.id.rv_estante_curitiba), "Poemas do Largo");
        // Books from the Curitiba shelf show an availability date in the details dialog.
        assertEquals("Disponível até: 30/06/2028", texto(d, R.id.txt_disponivel_ate));
        d.findViewById(R.id.btn_extra).performClick();
        FluxoDoApp.esperar(() -> texto(d, R.id.btn_extra).equals("Ler livro"));
        d.findViewById(R.id.btn_extra).performClick();
        // For this shelf, reading starts WebViewActivity instead of a PDF viewer intent.
        Intent leitura = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), leitura.getComponent().getClassName());
        WebViewActivity web = FluxoDoApp.abrir(WebViewActivity.class, leitura);
        // The WebView is taken as the first child of the content root, so the activity must set it
        // directly as its content.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://adm-biblioteca.example/pdf/Visualizar/1/LIVRO-0004", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Opens My Shelf from the banner and waits for at least one row, so an empty shelf would never
     * satisfy this wait.
     */
    private static RecyclerView minhaEstante(MainActivity main, View estante) {
        estante.findViewById(R.id.viw_banner_minha_estante).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CuritibaLeMinhaEstanteDeLivrosFragment.class) != null
                && FluxoDoApp.fragmento(main, CuritibaLeMinhaEstanteDeLivrosFragment.class).getView() != null);
        RecyclerView lista = FluxoDoApp.fragmento(main, CuritibaLeMinhaEstanteDeLivrosFragment.class).getView().findViewById(R.id.rv_minha_estante);
        FluxoDoApp.esperar(() -> lista.getChildCount() > 0);
        return lista;
    }

    @Test
    public void minhaEstanteListaLeERemoveOsLivrosDoUsuario() throws Exception {
        MainActivity antes = FluxoDoApp.entrar("sessao-teste");
        estante(antes);
        // O aparelho girou: o banner da estante recriada ainda abre a Minha Estante.
        MainActivity main = FluxoDoApp.recriar(antes);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class) != null
                && FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class).getView() != null);
        RecyclerView lista = minhaEstante(main, FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class).getView());
        assertEquals(List.of("Contos da Boca Maldita", "O Cortiço"), titulos(lista));
        assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.view_remover_livro).getVisibility());

        // Ainda sem o arquivo: a leitura baixa o PDF (551) e o abre.
        detalhes(lista, "O Cortiço").findViewById(R.id.btn_extra).performClick();
        // The download comes before the viewer intent, so the test waits with peek, which does not
        // consume the intent, and then takes it with get.
        FluxoDoApp.esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        abrePdf(shadowOf(main).getNextStartedActivity(), 2, "Azevedo");

        // Waits for both rows to be present again before indexing row 1.
        FluxoDoApp.esperar(() -> titulos(lista).size() == 2);
        ShadowDialog.reset();
        // Row 1 is "O Cortiço", following the order asserted above.
        lista.getChildAt(1).findViewById(R.id.view_remover_livro).performClick();
        dialogo().findViewById(R.id.confirm_btn).performClick();
        FluxoDoApp.esperar(() -> titulos(lista).equals(List.of("Contos da Boca Maldita")));
        // Removing the book also deletes its downloaded PDF.
        assertFalse(Util.getFile(3, "2.pdf").exists());

        // De volta a estante, a minha estante e pedida de novo ao servidor.
        main.onBackPressed();
        // Back pops My Shelf; the lookup below then finds the shelf fragment that is still
        // attached.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CuritibaLeMinhaEstanteDeLivrosFragment.class) == null);
        View estante = FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class).getView();
        assertEquals(List.of("Contos da Boca Maldita"), titulos(minhaEstante(main, estante)));
    }

    /**
     * Goes through estante, which closes the first-visit dialog, then switches the parent
     * CuritibaLeFragment's tab. It asserts that only the reading-houses tab is activated.
     */
    private static CuritibaLeMapaLivrosFragment casasDeLeitura(MainActivity main) {
        estante(main);
        View abas = FluxoDoApp.fragmento(main, CuritibaLeFragment.class).getView();
        abas.findViewById(R.id.tab_casas_leitura).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, CuritibaLeMapaLivrosFragment.class) != null
                && FluxoDoApp.fragmento(main, CuritibaLeMapaLivrosFragment.class).getView() != null);
        assertTrue(abas.findViewById(R.id.tab_casas_leitura).isActivated() && !abas.findViewById(R.id.tab_estante_livros).isActivated());
        return FluxoDoApp.fragmento(main, CuritibaLeMapaLivrosFragment.class);
    }

    private static GoogleMap mapa(CuritibaLeMapaLivrosFragment casas) {
        SupportMapFragment mapa = (SupportMapFragment) casas.getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array holds the map because a lambda can only capture effectively final
        // locals. The wait blocks until the async callback has filled it.
        GoogleMap[] m = new GoogleMap[1];
        mapa.getMapAsync(g -> m[0] = g);
        FluxoDoApp.esperar(() -> m[0] != null);
        return m[0];
    }

    @Test
    public void casasDeLeituraTemUmMarcadorPorCasaEComoChegarAbreARota() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        GoogleMap mapa = mapa(casasDeLeitura(main));
        // One marker per reading house; index 1 is the house at the coordinates checked next.
        FluxoDoApp.esperar(() -> mapa.getMarcadores().size() == 2);
        Marker casa = mapa.getMarcadores().get(1);
        assertEquals(new LatLng(-25.4340, -49.2790), casa.getPosition());

        ShadowDialog.reset();
        mapa.clicarMarcador(casa);
        View d = dialogo();
        assertEquals("Casa da Leitura Wilson Bueno", texto(d, R.id.txt_titulo));
        assertEquals("Poemas do Largo", texto(d, R.id.txt_livro));
        d.findViewById(R.id.btn_extra).performClick();
        Intent rota = shadowOf(main).getNextStartedActivity();
        // The route intent's data puts the marker's coordinates, with four decimals, as the
        // destination.
        assertEquals("http://maps.google.com/maps?daddr=-25.4340,-49.2790", rota.getDataString());
    }

    /** A camera le o QR: o detector entrega o codigo ao leitor. */
    private static View ler(BarcodeReaderFragment leitor, String qr) {
        Barcode codigo = new Barcode();
        codigo.rawValue = qr;
        SparseArray<Barcode> lidos = new SparseArray<>();
        lidos.put(0, codigo);
        ShadowDialog.reset();
        leitor.receiveDetections(new Detector.Detections<>(lidos, new Frame.Metadata(), true));
        return dialogo();
    }

    /** O OK do aviso: o AlertDialog entrega o toque pelo looper principal. */
    private static void ok(View aviso) {
        aviso.findViewById(android.R.id.button1).performClick();
        // The click is delivered through the main looper, so idling runs the listener before the
        // test checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrLidoResgataOLivroParaAMinhaEstanteEQrDesconhecidoRecebeOAviso() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        casasDeLeitura(main).getView().findViewById(R.id.btn_resgatar_livro).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The reader must be opened in redeem-book mode; if the extra is missing, the default 0 is
        // read instead.
        assertEquals(BarcodeReaderActivity.TELA_RESGATAR_LIVRO, intent.getIntExtra("modoTela", 0));
        BarcodeReaderActivity leitor = FluxoDoApp.abrir(BarcodeReaderActivity.class, intent);
        BarcodeReaderFragment camera = (BarcodeReaderFragment) leitor.getSupportFragmentManager().findFragmentById(R.id.fm_container);

        View aviso = ler(camera, "QR-0000");
        assertEquals("QR Code não reconhecido.", texto(aviso, android.R.id.message));
        ok(aviso);
        // An unknown code leaves the reader open so another scan can follow.
        assertFalse(leitor.isFinishing());

        aviso = ler(camera, "102");
        assertEquals("Livro resgatado para a sua estante.", texto(aviso, android.R.id.message));
        ok(aviso);
        // An accepted code closes the reader after OK.
        assertTrue(leitor.isFinishing());

        View estante = FluxoDoApp.fragmento(main, CuritibaLeEstanteDeLivrosFragment.class).getView();
        // The redeemed book is appended to the user's shelf, which now has three titles.
        assertEquals(List.of("Contos da Boca Maldita", "O Cortiço", "Poemas do Largo"), titulos(minhaEstante(main, estante)));
    }
}
