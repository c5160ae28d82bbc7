/*
 * Robolectric tests of the traffic bulletin (BoletimTransitoFragment), its neighbourhood picker
 * (BoletimBairrosFragment) and a push notification that leads to the bulletin after login.
 * abrirBoletim gets to the bulletin from home by tapping visible texts. abrirBairros opens the
 * picker and waits for the expected preselection. salvar saves and waits to be back on a fully
 * loaded bulletin. textos, titulos and clicarTexto read and tap list rows by their displayed text,
 * as a user would. Topic subscriptions are read from FirebaseMessaging.getInstance(), so the test
 * that checks them removes its topics before saving.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.boletimTransito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseMessaging;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search.SearchEndereco;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Boletim de transito: a lista filtrada por bairro e a escolha dos bairros dos alertas. */
@RunWith(RobolectricTestRunner.class)
public class BoletimTransitoTest {

    /**
     * This is a fresh server per test. semOsBairros stops it through servidor.servidor.parar()
     * without affecting the other tests.
     */
    @Rule
    public ServidorDeTeste servidor = new ServidorDeTeste();

    @Test
    public void listaOBoletimDosBairrosVinculadosEUmBairroFiltraALista() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        BoletimTransitoFragment boletim = abrirBoletim(main);
        View tela = boletim.getView();
        // This session has Centro and Batel linked, and the bulletin lists one item for each, in
        // that order.
        assertEquals(List.of("Centro", "Batel"), textos(tela.findViewById(R.id.rv_bairros), R.id.txt_nome_bairro));
        assertEquals(List.of("Obra na Rua XV de Novembro", "Bloqueio total na Avenida do Batel"), titulos(tela));

        // Tapping a linked neighbourhood filters the bulletin to its items and hides
        // txt_todos_bairros.
        clicarTexto(tela.findViewById(R.id.rv_bairros), "Batel");
        FluxoDoApp.esperar(() -> true);
        assertEquals(List.of("Bloqueio total na Avenida do Batel"), titulos(tela));
        assertEquals(View.GONE, tela.findViewById(R.id.txt_todos_bairros).getVisibility());

        clicarTexto(tela.findViewById(R.id.rv_boletim), "Bloqueio total na Avenida do Batel");
        // Tapping a bulletin row opens a details dialog with the full description.
        Dialog detalhes = ShadowDialog.getLatestDialog();
        assertTrue(detalhes.isShowing());
        TextView descricao = detalhes.findViewById(R.id.txt_descricao_boletim);
        assertEquals("BATEL - Evento cultural: desvio pela Rua Bento Viana até as 18h.", descricao.getText().toString());
        detalhes.dismiss();

        // A second tap on the same neighbourhood turns the filter off, bringing back both items.
        clicarTexto(tela.findViewById(R.id.rv_bairros), "Batel");
        FluxoDoApp.esperar(() -> true);
        assertEquals(2, titulos(tela).size());
    }

    @Test
    public void bairrosEscolhidosESalvosFicamVinculadosEAssinamSeusTopicos() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-sem-registros");
        BoletimTransitoFragment boletim = abrirBoletim(main);
        // With nothing linked, the empty-state view is shown.
        assertEquals(View.VISIBLE, boletim.getView().findViewById(R.id.view_sem_boletim).getVisibility());

        // O bairro do endereco de cadastro (Batel) ja vem escolhido; o outro vem da busca por rua.
        BoletimBairrosFragment bairros = abrirBairros(main, boletim, List.of("Batel"));
        View tela = bairros.getView();
        tela.findViewById(R.id.tab_logradouro).performClick();
        SearchEndereco busca = tela.findViewById(R.id.search_endereco_boletim);
        busca.endereco_busca.setText("Novembro");
        // Text alone does not search. The IME search action on endereco_busca starts it.
        busca.endereco_busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView ruas = busca.findViewById(R.id.enderecos_list);
        // Results arrive asynchronously. This waits for both adapter items and laid-out child
        // rows, because textos only reads child views.
        FluxoDoApp.esperar(() -> ruas.getAdapter().getItemCount() > 0 && ruas.getChildCount() > 0);
        assertEquals(List.of("Rua XV de Novembro"), textos(ruas, R.id.endereco_auto_complete));
        clicarTexto(ruas, "Rua XV de Novembro");
        FluxoDoApp.esperar(() -> true);
        RecyclerView lista = tela.findViewById(R.id.rv_bairros);
        // Picking the street lists the neighbourhood it belongs to.
        assertEquals(List.of("Centro"), textos(lista, R.id.txt_nome_bairro));
        clicarTexto(lista, "Centro");
        FluxoDoApp.esperar(() -> true);
        // The preselected Batel stays first and the newly picked Centro is added after it.
        assertEquals(List.of("Batel", "Centro"), textos(tela.findViewById(R.id.rv_bairros_selecionados), R.id.txt_nome_bairro));

        // O stand-in do Firebase e um so na JVM: tira o que outro teste (Maria) tenha assinado.
        for (String t : List.of("boletim_batel", "boletim_centro")) com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(t);
        boletim = salvar(main, tela);
        View telaBoletim = boletim.getView();
        // The rows are compared as a set, so their order after saving is not checked. The titles
        // below are.
        FluxoDoApp.esperar(() -> com.google.firebase.messaging.FirebaseMessaging.getInstance().getTopicos()
                .containsAll(List.of("boletim_batel", "boletim_centro"))
                && Set.of("Batel", "Centro").equals(Set.copyOf(textos(telaBoletim.findViewById(R.id.rv_bairros), R.id.txt_nome_bairro))));
        assertEquals(List.of("Obra na Rua XV de Novembro", "Bloqueio total na Avenida do Batel"), titulos(telaBoletim));

        // Na aba das regionais, Matriz lista os seus bairros; desmarcar um e salvar cancela so o topico dele.
        bairros = abrirBairros(main, boletim, List.of("Batel", "Centro"));
        View telaRegional = bairros.getView();
        telaRegional.findViewById(R.id.tab_regional).performClick();
        Spinner regionais = telaRegional.findViewById(R.id.spiner_regionais);
        // Index 3, the fourth entry, is asserted to be Matriz.
        regionais.setSelection(3);
        FluxoDoApp.esperar(() -> true);
        assertEquals("Matriz", regionais.getSelectedItem().toString());
        RecyclerView daRegional = telaRegional.findViewById(R.id.rv_bairros);
        assertEquals(List.of("Centro", "Batel", "São Francisco", "Rebouças"), textos(daRegional, R.id.txt_nome_bairro));
        // Tapping a selected neighbourhood in the regional list deselects it, leaving only Centro.
        clicarTexto(daRegional, "Batel");
        FluxoDoApp.esperar(() -> true);
        assertEquals(List.of("Centro"), textos(telaRegional.findViewById(R.id.rv_bairros_selecionados), R.id.txt_nome_bairro));
        View depois = salvar(main, telaRegional).getView();
        // Saving must keep the Centro topic and drop the Batel topic. The bulletin must then show
        // only the Centro item.
        FluxoDoApp.esperar(() -> {
            Set<String> topicos = com.google.firebase.messaging.FirebaseMessaging.getInstance().getTopicos();
            return topicos.contains("boletim_centro") && !topicos.contains("boletim_batel")
                    && List.of("Obra na Rua XV de Novembro").equals(titulos(depois));
        });
    }

    @Test
    public void todosOsBairrosFiltramPeloNomeEVoltarSemSalvarNaoMudaNada() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        BoletimTransitoFragment boletim = abrirBoletim(main);
        BoletimBairrosFragment bairros = abrirBairros(main, boletim, List.of("Centro", "Batel"));
        RecyclerView todos = bairros.getView().findViewById(R.id.rv_bairros);
        // The all-neighbourhoods tab holds nine entries.
        assertEquals(9, todos.getAdapter().getItemCount());
        ((TextView) bairros.getView().findViewById(R.id.pesquisa_todos_bairro)).setText(" fel");
        FluxoDoApp.esperar(() -> List.of("Santa Felicidade").equals(textos(todos, R.id.txt_nome_bairro)));
        // Deselecting Batel here changes only the picker's unsaved selection.
        clicarTexto(bairros.getView().findViewById(R.id.rv_bairros_selecionados), "Batel");
        FluxoDoApp.esperar(() -> true);
        assertEquals(List.of("Centro"), textos(bairros.getView().findViewById(R.id.rv_bairros_selecionados), R.id.txt_nome_bairro));

        bairros.getView().findViewById(R.id.menu_voltar).performClick();
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertTrue(pergunta.isShowing());
        // Back asks for confirmation. Its "Voltar" option is clicked through the dialog's decor
        // view.
        assertTrue(clicarTexto(pergunta.getWindow().getDecorView(), "Voltar"));
        boletim = esperarBoletim(main);
        // Leaving without saving keeps both linked neighbourhoods.
        assertEquals(List.of("Centro", "Batel"), textos(boletim.getView().findViewById(R.id.rv_bairros), R.id.txt_nome_bairro));
    }

    @Test
    public void semOsBairrosDoServidorAsAbasDaEscolhaSeguemAbertas() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        BoletimTransitoFragment boletim = abrirBoletim(main);
        // The server stops only after the bulletin has loaded, so only the picker's requests fail.
        servidor.servidor.parar();
        boletim.getView().findViewById(R.id.bt_bairros).performClick();
        FluxoDoApp.esperar(() -> "Não foi possível carregar as informações.".equals(ShadowToast.getTextOfLatestToast()));
        BoletimBairrosFragment bairros = FluxoDoApp.fragmento(main, BoletimBairrosFragment.class);
        // Every tab must still respond after the failed load, and the picker must stay resumed.
        for (int aba : new int[] {R.id.tab_regional, R.id.tab_todos, R.id.tab_logradouro}) {
            bairros.getView().findViewById(aba).performClick();
        }
        assertTrue(bairros.isResumed());

        // Salvar sem o servidor avisa que nao salvou e fica na escolha.
        bairros.getView().findViewById(R.id.bt_salvar_bairros).performClick();
        FluxoDoApp.esperar(() -> "Não foi possível vincular.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bairros.isResumed());
    }

    @Test
    public void pushDoBoletimAbreOBoletimDepoisDoLogin() throws Exception {
        // Permissions and onboarding are set in advance, so the notification tap leads straight
        // into login.
        FluxoDoApp.concederPermissoes();
        FluxoDoApp.onboardVisto();
        Robolectric.setupService(FirebaseMessaging.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "Trânsito").addData("body", "{\"Path\":\"boletim\",\"Text\":\"Bloqueio no Batel\"}").build());
        Intent push = FluxoDoApp.tocarNotificacao();
        // The notification opens LoginActivity, not MainActivity.
        assertEquals(LoginActivity.class.getName(), push.getComponent().getClassName());

        LoginActivity login = FluxoDoApp.abrir(LoginActivity.class, push);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(login, LoginECidadaoFragment.class) != null);
        FluxoDoApp.entrarNoECidadao(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class), "sessao-teste");
        FluxoDoApp.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Login starts MainActivity, and that activity must end up on the bulletin.
        MainActivity main = FluxoDoApp.abrir(MainActivity.class, shadowOf(login).getNextStartedActivity());
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, BoletimTransitoFragment.class) != null);
    }

    /** Do inicio, a categoria "Trânsito" (8) abre o boletim, que espera a lista do stand-in. */
    private static BoletimTransitoFragment abrirBoletim(MainActivity main) {
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        // clicarTexto returns false until a view with that text exists. Wrapping it in esperar
        // retries the tap until the home screen has drawn it.
        FluxoDoApp.esperar(() -> clicarTexto(main.getWindow().getDecorView(), "Principais serviços"));
        FluxoDoApp.esperar(() -> clicarTexto(main.getWindow().getDecorView(), "Trânsito"));
        return esperarBoletim(main);
    }

    private static BoletimTransitoFragment esperarBoletim(MainActivity main) {
        FluxoDoApp.esperar(() -> {
            BoletimTransitoFragment f = FluxoDoApp.fragmento(main, BoletimTransitoFragment.class);
            // The bulletin counts as loaded when it is resumed, bt_bairros shows text and the root
            // SwipeRefreshLayout has stopped refreshing.
            return f != null && f.isResumed() && ((TextView) f.getView().findViewById(R.id.bt_bairros)).getText().length() > 0
                    && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) f.getView()).isRefreshing();
        });
        return FluxoDoApp.fragmento(main, BoletimTransitoFragment.class);
    }

    private static BoletimBairrosFragment abrirBairros(MainActivity main, BoletimTransitoFragment boletim, List<String> escolhidos) {
        boletim.getView().findViewById(R.id.bt_bairros).performClick();
        FluxoDoApp.esperar(() -> {
            BoletimBairrosFragment f = FluxoDoApp.fragmento(main, BoletimBairrosFragment.class);
            // The selection must match in content and order before the picker is returned, since
            // List.equals is ordered.
            return f != null && escolhidos.equals(textos(f.getView().findViewById(R.id.rv_bairros_selecionados), R.id.txt_nome_bairro));
        });
        return FluxoDoApp.fragmento(main, BoletimBairrosFragment.class);
    }

    /** Salvar (595) volta ao boletim depois que o stand-in responde; 598 troca os topicos. */
    private static BoletimTransitoFragment salvar(MainActivity main, View telaBairros) {
        telaBairros.findViewById(R.id.bt_salvar_bairros).performClick();
        // Removal of the picker marks a successful save. A failed save keeps it, as semOsBairros
        // shows.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, BoletimBairrosFragment.class) == null);
        return esperarBoletim(main);
    }

    private static List<String> titulos(View tela) {
        FluxoDoApp.esperar(() -> true);
        // Only attached child rows are read, so items not laid out are not counted.
        return textos(tela.findViewById(R.id.rv_boletim), R.id.txt_titulo_boletim);
    }

    private static List<String> textos(ViewGroup lista, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Each row must contain a TextView with this id, or the cast fails.
            r.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        }
        return r;
    }

    /** Clica a view clicavel que contem o texto, como o dedo do usuario. */
    private static boolean clicarTexto(View v, String texto) {
        // contentEquals needs an exact match. The tap then climbs the parents up to the first
        // clickable view, which is usually the list row, and returns whether performClick handled
        // it.
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
            View alvo = v;
            while (alvo != null && !alvo.isClickable()) alvo = alvo.getParent() instanceof View ? (View) alvo.getParent() : null;
            return alvo != null && alvo.performClick();
        }
        // The search is depth-first and stops at the first view whose click was handled. It
        // returns false when no such view exists.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clicarTexto(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
