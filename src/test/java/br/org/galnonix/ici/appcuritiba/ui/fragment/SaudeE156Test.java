/*
 * Opens the health and 156 cards from the home screen by navigation action and checks what each
 * shows for different test sessions. The cases are a scheduled appointment with its route and
 * messages, the empty health state with a store fallback, the request list with its summary, and a
 * document type that stops the 156 list from loading. abrir navigates and waits for the fragment,
 * and itens reads a list's adapter count.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.curitiba156.Card156Fragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.saude.CardSaudeFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.saude.MensagensSaudeFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Agendamentos e mensagens da saude e as solicitacoes do 156, abertos do inicio. */
@RunWith(RobolectricTestRunner.class)
public class SaudeE156Test {

    /**
     * Static as ClassRule requires, so the server lives across every test in the class.
     */
    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    private static <T extends Fragment> T abrir(MainActivity main, int acao, Class<T> classe) {
        // No extra arguments are passed; the action id alone picks the destination from the home
        // screen.
        main.navigatePage(acao, null);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, classe) != null);
        return FluxoDoApp.fragmento(main, classe);
    }

    /**
     * Expects the adapter to be set already; with no adapter this call would throw.
     */
    private static int itens(View tela, int lista) {
        return ((RecyclerView) tela.findViewById(lista)).getAdapter().getItemCount();
    }

    @Test
    public void saudeMostraOAgendamentoEAsMensagensDoCpfEVerTodosListaAsMensagens() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View tela = abrir(main, R.id.action_navigation_inicio_to_navigation_saude, CardSaudeFragment.class).getView();
        // The location text filling in marks the end of the appointment load.
        FluxoDoApp.esperar(() -> "UBS Ouvidor Pardinho".equals(((TextView) tela.findViewById(R.id.txt_local_agendamento)).getText().toString()));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.view_agendamentos).getVisibility());
        assertEquals(2, itens(tela, R.id.recycler_mensagens));

        // A GPS fix is simulated and awaited so the route has an origin when the location text is
        // clicked.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-25.4296);
        aqui.setLongitude(-49.2713);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(aqui);
        FluxoDoApp.esperar(() -> main.getGpsUtil().getCoordenada() != null);
        tela.findViewById(R.id.txt_local_agendamento).performClick();
        Intent rota = shadowOf(main).getNextStartedActivity();
        // The route link must carry the simulated latitude and, once URL-decoded, the
        // appointment's street address.
        assertTrue(rota.getDataString(), rota.getDataString().contains("-25.4296") && Uri.decode(rota.getDataString()).contains("Rua 24 de Maio"));

        tela.findViewById(R.id.btn_ver_todos).performClick();
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, MensagensSaudeFragment.class) != null);
        View mensagens = FluxoDoApp.fragmento(main, MensagensSaudeFragment.class).getView();
        RecyclerView lista = mensagens.findViewById(R.id.recycler_lista_mensagens_saude);
        FluxoDoApp.esperar(() -> itens(mensagens, R.id.recycler_lista_mensagens_saude) == 2 && lista.getChildCount() > 0);
        // A mensagem comeca recolhida: o primeiro toque mostra o texto todo.
        TextView conteudo = lista.getChildAt(0).findViewById(R.id.mensagem_conteudo);
        conteudo.performClick();
        // Fully expanded means no line limit, which TextView reports as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, conteudo.getMaxLines());
    }

    @Test
    public void saudeSemRegistrosMostraOAvisoESaudeJaSemOAppAbreALoja() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-sem-registros");
        View tela = abrir(main, R.id.action_navigation_inicio_to_navigation_saude, CardSaudeFragment.class).getView();
        // This session has no appointments or messages, so the card hides the appointment view and
        // shows the empty-state template.
        FluxoDoApp.esperar(() -> tela.findViewById(R.id.template_sem_registro).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tela.findViewById(R.id.view_agendamentos).getVisibility());

        // With the other app absent from the test package manager, the button opens that app's
        // store listing by package id instead.
        tela.findViewById(R.id.bt_saude_ja).performClick();
        Intent loja = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertTrue(loja.getDataString(), loja.getDataString().endsWith("id=br.org.galnonix.ici.saudeja.curitiba"));
    }

    @Test
    public void central156ListaAsSolicitacoesDoCpfEBotaoSemOAppAbreALoja() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View tela = abrir(main, R.id.action_navigation_inicio_to_navigation_curitiba156, Card156Fragment.class).getView();
        // Waits for all three requests before checking the visible view and the summary.
        FluxoDoApp.esperar(() -> itens(tela, R.id.lista_solicitacoes) == 3);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.view_com_solicitacoes).getVisibility());
        // Of the three requests loaded, two are counted as open in the summary line.
        assertEquals("2 solicitações abertas de um total de 3 solicitações", ((TextView) tela.findViewById(R.id.qtd_solicitacao)).getText().toString());

        tela.findViewById(R.id.btn_156).performClick();
        Intent loja = shadowOf(main).getNextStartedActivity();
        assertTrue(loja.getDataString(), loja.getDataString().endsWith("id=br.org.galnonix.ici.curitiba156"));
    }

    @Test
    public void central156NaoCarregaParaDocumentoQueNaoECpf() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        // Set after login and before the card opens, giving document type 2, which the test name
        // treats as not a CPF; the card then shows the no-requests view with an empty list.
        AppCuritiba.usuario.tipoDocumento = 2;
        View tela = abrir(main, R.id.action_navigation_inicio_to_navigation_curitiba156, Card156Fragment.class).getView();
        FluxoDoApp.esperar(() -> tela.findViewById(R.id.view_sem_solicitacoes).getVisibility() == View.VISIBLE);
        assertEquals(0, itens(tela, R.id.lista_solicitacoes));
    }
}
