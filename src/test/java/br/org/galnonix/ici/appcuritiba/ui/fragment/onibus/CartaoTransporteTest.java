/*
 * Robolectric tests for the transport card section reached from home. They cover listing the cards
 * tied to the session's CPF, the balance and statement, blocking and unblocking with a reason, the
 * recharge site, and service posts ordered by distance from a simulated location. A static class
 * rule means one ServidorDeTeste instance serves every test here. The blocking test cancels its
 * own block, so the card ends in the state it started from.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cartao transporte aberto do inicio: cartoes, saldo e extrato, bloqueio, recarga e postos. */
@RunWith(RobolectricTestRunner.class)
public class CartaoTransporteTest {

    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    /**
     * Waits until a fragment of the given class is attached and has a view, then returns that
     * view.
     */
    private static <T extends Fragment> View tela(MainActivity main, Class<T> classe) {
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, classe) != null && FluxoDoApp.fragmento(main, classe).getView() != null);
        return FluxoDoApp.fragmento(main, classe).getView();
    }

    /**
     * Navigates with the home-to-card action and then waits for either case: a first row with a
     * bound card number, or the no-cards message. This lets one helper serve sessions with and
     * without cards.
     */
    private static RecyclerView cartoes(MainActivity main) {
        main.navigatePage(R.id.action_navigation_inicio_to_navigation_cartao_transporte, null);
        View tela = tela(main, CartaoTransporteFragment.class);
        RecyclerView lista = tela.findViewById(R.id.recyclerCartao);
        FluxoDoApp.esperar(() -> lista.getChildCount() > 0 && texto(lista.getChildAt(0), R.id.num_cartao_onibus).length() > 0
                || tela.findViewById(R.id.view_mensagem_cartao).getVisibility() == View.VISIBLE);
        return lista;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listaOsCartoesDoCpfComOPrimeiroNoInicioENenhumParaOutroCpf() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        RecyclerView lista = cartoes(main);
        // Counts adapter items, so rows that are not laid out are still counted.
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals("Cartão nº1234567890", texto(lista.getChildAt(0), R.id.num_cartao_onibus));

        // A second session with no records gets the empty-state message instead of a list.
        MainActivity joao = FluxoDoApp.entrar("sessao-sem-registros");
        cartoes(joao);
        View tela = tela(joao, CartaoTransporteFragment.class);
        FluxoDoApp.esperar(() -> tela.findViewById(R.id.view_mensagem_cartao).getVisibility() == View.VISIBLE);
        assertEquals("Nenhum cartão vinculado ao CPF de cadastro.", texto(tela, R.id.txt_mensagem_cartao));
    }

    @Test
    public void saldoEExtratoDoCartaoEBloqueioComMotivoQueOCancelamentoDesfaz() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        RecyclerView lista = cartoes(main);
        FluxoDoApp.esperar(() -> lista.getChildCount() == 2);
        lista.getChildAt(0).performClick();
        View saldo = tela(main, SaldoCartaoFragment.class);
        RecyclerView extrato = saldo.findViewById(R.id.extrato);
        FluxoDoApp.esperar(() -> extrato.getAdapter().getItemCount() == 4);
        // The separator is normalised so the check holds whether the balance is formatted with a
        // dot or a comma.
        assertEquals("R$ 23,40", texto(saldo, R.id.saldo).replace('.', ','));

        bloquearOuCancelar(saldo, "Bloquear cartão");
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        main.onBackPressed();
        // Two back presses leave the card section, because cartoes navigates with the action that
        // starts from home.
        main.onBackPressed();
        RecyclerView deNovo = cartoes(main);
        FluxoDoApp.esperar(() -> deNovo.getChildCount() == 2);
        // The blocked card now shows its cancellation info, and its balance screen offers
        // unblocking.
        assertEquals(View.VISIBLE, deNovo.getChildAt(0).findViewById(R.id.info_cancelamento).getVisibility());
        deNovo.getChildAt(0).performClick();
        bloquearOuCancelar(tela(main, SaldoCartaoFragment.class), "Cancelar Bloqueio");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Escolhe o primeiro motivo, descreve e confirma; espera o modal fechar (feito no stand-in). */
    private static void bloquearOuCancelar(View saldo, String rotulo) {
        assertEquals(rotulo, texto(saldo, R.id.btn_bloquear_cartao));
        // Reset so getLatestDialog refers to the modal opened by this click.
        ShadowDialog.reset();
        saldo.findViewById(R.id.btn_bloquear_cartao).performClick();
        FluxoDoApp.esperar(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        View modal = dialogo.getWindow().getDecorView();
        ((Spinner) modal.findViewById(R.id.spinner_motivo)).setSelection(1);
        ((EditText) modal.findViewById(R.id.dsDescricao)).setText("Perdi o cartão");
        modal.findViewById(R.id.btn_confirmar).performClick();
        // Confirming goes to the server, so the test waits until the modal closes itself.
        FluxoDoApp.esperar(() -> !dialogo.isShowing());
    }

    @Test
    public void postosEmOrdemDeDistanciaERecargaPeloSiteDaUrbs() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        cartoes(main);
        View lista = tela(main, CartaoTransporteFragment.class);
        lista.findViewById(R.id.credito_cartao_urbs).performClick();
        // The recharge button opens the recharge site in an external viewer.
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString(), site.getDataString().startsWith("https://sbe.curitiba.pr.gov.br/"));

        Location boqueirao = new Location(LocationManager.GPS_PROVIDER);
        boqueirao.setLatitude(-25.5000);
        boqueirao.setLongitude(-49.2400);
        // simulateLocation feeds this fix to the shadow LocationManager before the posts screen
        // opens, so the distance sort can use it.
        boqueirao.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(boqueirao);
        lista.findViewById(R.id.postos_atendimento).performClick();
        RecyclerView postos = tela(main, CartaoTransporteAtendimentoFragment.class).findViewById(R.id.postos);
        FluxoDoApp.esperar(() -> postos.getChildCount() == 3);
        // The nearest post comes first and the farthest last, measured from the simulated point.
        assertTrue(texto(postos.getChildAt(0), R.id.nome).contains("Boqueirão"));
        assertTrue(texto(postos.getChildAt(2), R.id.nome).contains("Santa Felicidade"));
    }
}
