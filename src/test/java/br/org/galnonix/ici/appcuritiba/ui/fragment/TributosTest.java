/*
 * Drives the IPTU and ISS Fixo screens under Robolectric against a fresh server per test. Each
 * test signs in with a named session, navigates from MainActivity, waits for fragments to resume
 * and lists to fill, then clicks views and reads their text, dialogs, the clipboard and started
 * intents. The flows run list to options to add form, or list to bill screen to payment dialog,
 * and private helpers hide the polling and view lookups. Robolectric's latest-dialog slot is
 * global state: every dialog read has to come after the click that opens that dialog.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iptu.TributosIPTUAdicionarFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iptu.TributosIPTUFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iptu.TributosIPTUGerarBoletoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iptu.TributosIPTUOpcoesFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iss.TributosISSAdicionarFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iss.TributosISSFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iss.TributosISSGerarBoletoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iss.TributosISSOpcoesFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** IPTU e ISS Fixo: listar, adicionar, remover e gerar a guia. */
@RunWith(RobolectricTestRunner.class)
public class TributosTest {

    /** Um servidor por teste: o que um teste adiciona ou remove não chega ao outro. */
    @Rule
    public ServidorDeTeste servidor = new ServidorDeTeste();


    // ---- IPTU ----

    @Test
    public void iptuListaOsImoveisDoUsuarioESoDeixaRemoverOsDeOutroProprietario() throws Exception {
        // textos reads only attached child rows, not the adapter, so both expected entries must
        // already be laid out, which listaIptu waits for.
        RecyclerView lista = listaIptu(FluxoDoApp.entrar("sessao-teste"));
        assertEquals(Arrays.asList("23.045.012.000-3", "41.118.007.000-9"), textos(lista, R.id.txt_indicacao_fiscal));
        assertEquals(Arrays.asList("Rua XV de Novembro, 700 - Apto 12 - Centro", "Rua Mateus Leme, 2100 - São Francisco"),
                textos(lista, R.id.txt_subTitulo));
        // o imóvel do próprio CPF não tem "Remover"
        assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.txt_imovel_remover).getVisibility());

        // A second sign-in with a session that has no records covers the empty state. The template
        // only appears after the asynchronous load, so the test polls for it.
        MainActivity joao = FluxoDoApp.entrar("sessao-sem-registros");
        TributosIPTUFragment vazia = abrir(joao, R.id.action_navigation_inicio_to_mobile_navigation_iptu, TributosIPTUFragment.class);
        FluxoDoApp.esperar(() -> vazia.getView().findViewById(R.id.template_sem_registro).getVisibility() == View.VISIBLE);
        assertEquals("NENHUM IMÓVEL ADICIONADO", texto(vazia.getView(), R.id.msg_not));
    }

    @Test
    public void iptuAdicionaPelaInscricaoImobiliariaERecusaCpfInvalidoAntesDeChamarOServidor() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        listaIptu(main);
        TributosIPTUFragment inicial = FluxoDoApp.fragmento(main, TributosIPTUFragment.class);
        inicial.getView().findViewById(R.id.bt_add_imovel).performClick();
        TributosIPTUOpcoesFragment opcoes = tela(main, TributosIPTUOpcoesFragment.class);
        opcoes.getView().findViewById(R.id.card_inscricao_imobiliaria).performClick();
        TributosIPTUAdicionarFragment adicionar = tela(main, TributosIPTUAdicionarFragment.class);
        View v = adicionar.getView();
        assertEquals("Inscrição Imobiliária", ((EditText) v.findViewById(R.id.txt_indicacao_inscricao)).getHint().toString());

        // The field mask formats as text is set: the 14 digits "31400770210002" become
        // "31.4.0077.0210.00-2".
        digitar(v, R.id.txt_indicacao_inscricao, "31400770210002");
        assertEquals("31.4.0077.0210.00-2", texto(v, R.id.txt_indicacao_inscricao));
        // "39053344700" has wrong check digits, so the app refuses it on its own, and the dialog
        // text checked below is the local one.
        digitar(v, R.id.txt_cpf, "39053344700");
        v.findViewById(R.id.bt_adicioanr).performClick();
        // a mensagem é a do app; o servidor responderia "CPF do proprietário inválido."
        assertEquals("CPF inválido, verifique os dados e tente novamente.", mensagem(ShadowDialog.getLatestDialog()));
        // Closes the refusal through its confirm button so the form can be used again.
        ok();

        // o servidor confere o proprietário e o app mostra a mensagem dele
        digitar(v, R.id.txt_cpf, "52998224725");
        // "52998224725" passes the local check, so a request goes out. The server's refusal
        // arrives asynchronously, which is why esperarDialogo polls for its exact text.
        v.findViewById(R.id.bt_adicioanr).performClick();
        Dialog recusa = esperarDialogo("O CPF informado não é o do proprietário do imóvel.");
        recusa.findViewById(R.id.confirm_btn).performClick();

        digitar(v, R.id.txt_cpf, "39053344705");
        // The CPF mask turns "39053344705" into "390.533.447-05".
        assertEquals("390.533.447-05", texto(v, R.id.txt_cpf));
        v.findViewById(R.id.bt_adicioanr).performClick();
        esperarDialogo("Adicionado.").findViewById(R.id.confirm_btn).performClick();
        // After "Adicionado." a new TributosIPTUFragment replaces the old one. The f != inicial
        // test keeps the stale two-row list from satisfying the wait, and three rows means the new
        // property was added.
        FluxoDoApp.esperar(() -> {
            TributosIPTUFragment f = FluxoDoApp.fragmento(main, TributosIPTUFragment.class);
            return f != null && f != inicial && f.getView() != null
                    && textos(f.getView().findViewById(R.id.expandableListTributos), R.id.txt_indicacao_fiscal).size() == 3;
        });
        // Looked up again because the fragment instance changed during the wait.
        RecyclerView lista = FluxoDoApp.fragmento(main, TributosIPTUFragment.class).getView().findViewById(R.id.expandableListTributos);
        assertTrue(textos(lista, R.id.txt_indicacao_fiscal).contains("12.300.450.000-1"));
    }

    @Test
    public void iptuRemoverTiraOImovelDaLista() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        RecyclerView lista = listaIptu(main);
        // Child 1 is the second property, which has a visible Remover link, unlike child 0.
        lista.getChildAt(1).findViewById(R.id.txt_imovel_remover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The item count drops from 2 to 1 only after the server confirms the removal.
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("23.045.012.000-3"), textos(lista, R.id.txt_indicacao_fiscal));

        // o servidor também esqueceu o vínculo
        assertEquals(1, textos(listaIptu(FluxoDoApp.entrar("sessao-teste")), R.id.txt_indicacao_fiscal).size());
    }

    @Test
    public void iptuGuiaDeDuasParcelasSomaOValorCopiaALinhaDigitavelEAbreOPdf() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        listaIptu(main).getChildAt(0).performClick();
        TributosIPTUGerarBoletoFragment guia = tela(main, TributosIPTUGerarBoletoFragment.class);
        View v = guia.getView();
        assertEquals("23.045.012.000-3", texto(v, R.id.numero));
        // linhas: IPTU e taxa de lixo intercaladas; a parcela 3 e a 4 levam as duas juntas
        LinearLayout parcelas = v.findViewById(R.id.linear_detalhes_tributos);
        // Rows interleave the two charges, so labels can repeat; indexOf takes the first row
        // labelled "3/10" and the first labelled "4/10".
        List<String> rotulos = textos(parcelas, R.id.txt_parcela);
        parcelas.getChildAt(rotulos.indexOf("3/10")).performClick();
        // Expected sum: each installment is 185.04 plus 31.20, which is 216.24, and two
        // installments make 432.48. reais formats that number the same way for the comparison.
        parcelas.getChildAt(rotulos.indexOf("4/10")).performClick();
        // do stand-in: IPTU 1850,40 e lixo 312,00 em 10 parcelas
        assertEquals(reais(2 * (185.04 + 31.20)), texto(v, R.id.txt_valor_somado));

        // The pay button opens an options dialog. It is clicked again further down because
        // choosing an option closes the dialog.
        v.findViewById(R.id.btn_efetuar_pagamento).performClick();
        clicarTexto(ShadowDialog.getLatestDialog(), "Copiar Código de Barras");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled after the click returns, so the test waits for a primary clip
        // before reading it.
        FluxoDoApp.esperar(clip::hasPrimaryClip);
        String linha = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied line must be four groups of 11 digits plus a dash and one digit, separated by
        // single spaces.
        assertTrue(linha, linha.matches("(\\d{11}-\\d ){3}\\d{11}-\\d"));

        v.findViewById(R.id.btn_efetuar_pagamento).performClick();
        clicarTexto(ShadowDialog.getLatestDialog(), "Abrir com…");
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        FluxoDoApp.esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent abrir = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals("application/pdf", abrir.getType());
        // The PDF is read back from app storage and must contain the same line that was copied,
        // tying both to one bill.
        String pdf = ler(main, abrir.getData());
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains(linha));
    }

    // ---- ISS Fixo ----

    @Test
    public void issListaAsInscricoesDoUsuarioERemoverTiraDaLista() throws Exception {
        // This session has exactly one ISS inscription, shown with its name and activity as the
        // subtitle.
        RecyclerView lista = listaIss(FluxoDoApp.entrar("sessao-teste"));
        assertEquals(Arrays.asList("01.01.23456-7"), textos(lista, R.id.txt_indicacao_fiscal));
        assertEquals(Arrays.asList("Maria Silva Santos - Tradutora"), textos(lista, R.id.txt_subTitulo));
        // Removes the only entry; the wait ends when the adapter reports zero items after the
        // server replies.
        lista.getChildAt(0).findViewById(R.id.txt_imovel_remover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 0);

        // A session without records checks the ISS empty-state text.
        MainActivity joao = FluxoDoApp.entrar("sessao-sem-registros");
        TributosISSFragment vazia = abrir(joao, R.id.action_navigation_inicio_to_mobile_navigation_iss, TributosISSFragment.class);
        FluxoDoApp.esperar(() -> vazia.getView().findViewById(R.id.template_sem_registro).getVisibility() == View.VISIBLE);
        assertEquals("NENHUMA EMPRESA ADICIONADA", texto(vazia.getView(), R.id.msg_not));
    }

    @Test
    public void issAdicionaSociedadeDeProfissionaisERecusaCnpjInvalidoEOProprioCpf() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        listaIss(main);
        TributosISSFragment inicial = FluxoDoApp.fragmento(main, TributosISSFragment.class);
        inicial.getView().findViewById(R.id.bt_add).performClick();
        // card_autonomo opens the form for a CPF document.
        tela(main, TributosISSOpcoesFragment.class).getView().findViewById(R.id.card_autonomo).performClick();
        View v = tela(main, TributosISSAdicionarFragment.class).getView();
        digitar(v, R.id.txt_documento, "52998224725");
        digitar(v, R.id.txt_inscricao_municipal, "01234567");
        v.findViewById(R.id.bt_adicioanr).performClick();
        // Only the prefix of the refusal is checked, so any explanation after "CPF não permitido."
        // does not affect the test.
        assertTrue(mensagem(ShadowDialog.getLatestDialog()).startsWith("CPF não permitido."));
        ok();

        // Back returns to the options screen, and a new form is created, so the view is fetched
        // again as s.
        main.onBackPressed();
        tela(main, TributosISSOpcoesFragment.class).getView().findViewById(R.id.card_sociedade_profissionais).performClick();
        View s = tela(main, TributosISSAdicionarFragment.class).getView();
        assertEquals("CNPJ", ((EditText) s.findViewById(R.id.txt_documento)).getHint().toString());
        // The mask gives "11.222.333/0001-80". The final digit 0 fails the check, so the local
        // CNPJ message appears.
        digitar(s, R.id.txt_documento, "11222333000180");
        assertEquals("11.222.333/0001-80", texto(s, R.id.txt_documento));
        digitar(s, R.id.txt_inscricao_municipal, "07654321");
        s.findViewById(R.id.bt_adicioanr).performClick();
        assertEquals("CNPJ inválido. Verifique os dados informados e tente novamente.", mensagem(ShadowDialog.getLatestDialog()));
        ok();

        // Changing only the last digit to 1 gives a number that passes the local check and goes to
        // the server.
        digitar(s, R.id.txt_documento, "11222333000181");
        s.findViewById(R.id.bt_adicioanr).performClick();
        esperarDialogo("Adicionado.").findViewById(R.id.confirm_btn).performClick();
        // Same reload wait as the IPTU add: a new fragment instance whose list has two rows.
        FluxoDoApp.esperar(() -> {
            TributosISSFragment f = FluxoDoApp.fragmento(main, TributosISSFragment.class);
            return f != null && f != inicial && f.getView() != null
                    && textos(f.getView().findViewById(R.id.expandableListTributos), R.id.txt_indicacao_fiscal).size() == 2;
        });
        RecyclerView lista = FluxoDoApp.fragmento(main, TributosISSFragment.class).getView().findViewById(R.id.expandableListTributos);
        // The new inscription is listed after the existing one.
        assertEquals(Arrays.asList("01.01.23456-7", "02.07.65432-1"), textos(lista, R.id.txt_indicacao_fiscal));
    }

    @Test
    public void issGuiaDeDuasParcelasSomaOValorMostraOPixECompartilhaOPdf() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        // Row 0 opens the bill screen for inscription 01.01.23456-7.
        listaIss(main).getChildAt(0).performClick();
        View v = tela(main, TributosISSGerarBoletoFragment.class).getView();
        LinearLayout parcelas = v.findViewById(R.id.linear_detalhes_tributos);
        List<String> rotulos = textos(parcelas, R.id.txt_parcela);
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4"), rotulos);
        // Children 1 and 3 are installments 2/4 and 4/4. At 1240.00 / 4 = 310.00 each, the
        // selection totals 620.00.
        parcelas.getChildAt(1).performClick();
        parcelas.getChildAt(3).performClick();
        // do stand-in: 1240,00 por ano em 4 parcelas
        assertEquals(reais(2 * 310.00), texto(v, R.id.txt_valor_somado));

        v.findViewById(R.id.btn_efetuar_pagamento).performClick();
        clicarTexto(ShadowDialog.getLatestDialog(), "Pagamento via Pix");
        // The payment dialog is found by its QR image view id, because it has no fixed message
        // text.
        Dialog pix = esperarDialogo(R.id.img_qrcode);
        // btn_extra puts the payment code on the clipboard, and it is read straight away.
        pix.findViewById(R.id.btn_extra).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String codigo = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // Only the leading marker and a key substring are checked, not the whole payload.
        assertTrue(codigo, codigo.startsWith("000201") && codigo.contains("br.gov.bcb.pix"));
        // o app do banco le no QR Code o mesmo codigo Pix que o botao copia
        assertEquals(codigo, FluxoDoApp.lerQr(pix.findViewById(R.id.img_qrcode)));

        v.findViewById(R.id.btn_efetuar_pagamento).performClick();
        clicarTexto(ShadowDialog.getLatestDialog(), "Compartilhar");
        FluxoDoApp.esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Sharing starts a chooser, so the actual ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        Intent enviar = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        String pdf = ler(main, enviar.getParcelableExtra(Intent.EXTRA_STREAM));
        // The PDF must name the inscription as plain digits, without the mask used on screen.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Inscricao 0101234567"));
    }

    // ---- ajudantes ----

    private static RecyclerView listaIptu(MainActivity main) {
        // Waits for adapter items and also for attached children, because callers use getChildAt
        // and textos, which see only laid-out rows.
        TributosIPTUFragment f = abrir(main, R.id.action_navigation_inicio_to_mobile_navigation_iptu, TributosIPTUFragment.class);
        RecyclerView lista = f.getView().findViewById(R.id.expandableListTributos);
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() > 0 && lista.getChildCount() > 0);
        return lista;
    }

    /**
     * Same as listaIptu for the ISS destination.
     */
    private static RecyclerView listaIss(MainActivity main) {
        TributosISSFragment f = abrir(main, R.id.action_navigation_inicio_to_mobile_navigation_iss, TributosISSFragment.class);
        RecyclerView lista = f.getView().findViewById(R.id.expandableListTributos);
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() > 0 && lista.getChildCount() > 0);
        return lista;
    }

    /** A categoria do início leva ao destino, como faz MainCardAdapter.navegarCard. */
    private static <T extends Fragment> T abrir(MainActivity main, int acao, Class<T> classe) {
        // Navigation uses null arguments, then tela blocks until the target fragment is resumed.
        main.navigatePage(acao, null);
        return tela(main, classe);
    }

    private static <T extends Fragment> T tela(MainActivity main, Class<T> classe) {
        // getView alone can be non-null while a fragment is still transitioning, so isResumed is
        // also required. The fragment is looked up again afterwards because the lambda's local is
        // not visible.
        FluxoDoApp.esperar(() -> {
            T f = FluxoDoApp.fragmento(main, classe);
            return f != null && f.isResumed() && f.getView() != null;
        });
        return FluxoDoApp.fragmento(main, classe);
    }

    /**
     * setText runs the field's text watchers, so masks apply as they do for typed input.
     */
    private static void digitar(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * Reads one TextView per child row. A row without that id makes the cast or findViewById chain
     * throw.
     */
    private static List<String> textos(ViewGroup grupo, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grupo.getChildCount(); i++) l.add(texto(grupo.getChildAt(i), id));
        return l;
    }

    /**
     * Returns null when the dialog has no R.id.message view, so a text comparison in
     * esperarDialogo fails and the polling continues.
     */
    private static String mensagem(Dialog d) {
        TextView m = d.findViewById(R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /**
     * Assumes the latest dialog uses the app's layout with confirm_btn.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
    }

    /** Espera a resposta do servidor abrir o diálogo com a mensagem (ou com a view id). */
    private static Dialog esperarDialogo(Object msgOuId) {
        // An Integer argument, which is how an autoboxed R.id value arrives, means "a view with
        // this id exists". Any other argument is compared with the dialog message through equals.
        FluxoDoApp.esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (msgOuId instanceof Integer ? d.findViewById((Integer) msgOuId) != null
                    : msgOuId.equals(mensagem(d)));
        });
        // Reads the latest dialog again after the wait. If another dialog opened in between, that
        // newer one is returned.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and only
     * the first match is clicked.
     */
    private static void clicarTexto(Dialog d, String texto) {
        ArrayList<View> achadas = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(achadas, texto, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("sem a opção " + texto, achadas.isEmpty());
        achadas.get(0).performClick();
    }

    /**
     * For example, 620.0 becomes "R$ 620" followed by the default locale's decimal separator and
     * "00", with grouping separators above a thousand.
     */
    private static String reais(double valor) {
        return "R$ " + new DecimalFormat("###,###,##0.00").format(valor);
    }

    /** O arquivo que o FileProvider do app entrega por essa URI (arquivos/ em getFilesDir). */
    private static String ler(Context c, Uri uri) throws Exception {
        // Only content URIs from the app's FileProvider authority are accepted.
        assertEquals("content", uri.getScheme());
        assertEquals("br.org.galnonix.ici.appcuritiba.fileprovider", uri.getAuthority());
        // The path is mapped to storage by dropping its leading "/arquivos/". For example,
        // "/arquivos/guia.pdf" resolves to guia.pdf under getFilesDir.
        File arquivo = new File(c.getFilesDir(), uri.getPath().replaceFirst("^/arquivos/", ""));
        // Decoded as US-ASCII so the "%PDF" header and plain text can be searched. Bytes above 127
        // become replacement characters and cannot match.
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.US_ASCII);
    }
}
