/*
 * Robolectric tests that drive the bus hub of MainActivity through its real screens. Each test
 * first sets a simulated GPS position and signs in through abrirOnibus, then works the views by
 * clicks, text entry and touch events. The private helpers wait for each fragment to be resumed,
 * for list rows to be bound and for the Google map to be ready before the test reads them. The
 * main field records the activity so that sair can leave the screen after every test.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ônibus a partir do hub (categoria 2 do início): linhas e horários, itinerário, pontos próximos e rotas. */
@RunWith(RobolectricTestRunner.class)
public class OnibusTest {

    /**
     * The test server lives for the whole class, so every test reads the same lines, stops and
     * routes.
     */
    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    /**
     * Set by abrirOnibus and again after a recreation, so sair always backs out of the activity in
     * use; stays null if a test fails before signing in.
     */
    private MainActivity main;

    /** Sai da tela no fim, como o usuário: o itinerário para de buscar os veículos. */
    @After
    public void sair() {
        if (main != null) main.onBackPressed();
        // Runs what the back press posted, so the stopped screen finishes before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Entra com o GPS na posição dada e abre o hub de ônibus como o card da categoria 2 faz. */
    private MainActivity abrirOnibus(double lat, double lng) throws Exception {
        // Permissions and the simulated position come before signing in, so the app already sees a
        // location when it starts.
        FluxoDoApp.concederPermissoes();
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(lat);
        local.setLongitude(lng);
        local.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
        main = FluxoDoApp.entrar("sessao-teste");
        // Navigation waits for the home response, since the hub's card is only reached once that
        // data has loaded.
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        main.navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_onibus, null);
        // The routes screen is where the hub lands, so waiting for it makes sure navigation has
        // finished before the test goes on.
        tela(main, RotasOnibusFragment.class);
        return main;
    }

    /** A tela da classe quando já está à vista (view criada e resumida). */
    private static <T extends Fragment> T tela(MainActivity main, Class<T> classe) {
        // Polls until the fragment exists, has a view and is resumed, so tests never touch a
        // screen still in its transition.
        FluxoDoApp.esperar(() -> {
            T f = FluxoDoApp.fragmento(main, classe);
            return f != null && f.getView() != null && f.isResumed();
        });
        return FluxoDoApp.fragmento(main, classe);
    }

    private static LinhaOnibusFragment abrirLinhas(MainActivity main) {
        tela(main, OnibusFragment.class).getView().findViewById(R.id.tab_horarios).performClick();
        LinhaOnibusFragment linhas = tela(main, LinhaOnibusFragment.class);
        // The horarios tab loads its lines asynchronously, so the helper returns only once at
        // least one line is listed.
        FluxoDoApp.esperar(() -> lista(linhas, R.id.recyclerViewLinhas).getAdapter().getItemCount() > 0);
        return linhas;
    }

    private static GoogleMap mapa(Fragment tela) {
        // A one-slot array lets the getMapAsync callback hand the map out of the lambda; the wait
        // below ends once it is filled.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) tela.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        FluxoDoApp.esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    /**
     * Markers are told apart by the class of their tag, so stops (PontoOnibus) and vehicles
     * (VeiculosLinhaOnibus) are counted separately on the same map.
     */
    private static int marcadores(GoogleMap mapa, Class<?> tag) {
        int n = 0;
        for (Marker m : mapa.getMarcadores()) if (tag.isInstance(m.getTag())) n++;
        return n;
    }

    private static RecyclerView lista(Fragment tela, int id) {
        return tela.getView().findViewById(id);
    }

    /** A linha da lista na posição, rolando até ela como o usuário faz. */
    private static View item(RecyclerView lista, int posicao) {
        lista.scrollToPosition(posicao);
        // Scrolling only asks for a layout, so the row's view holder exists only after the wait;
        // reading it at once could give null.
        FluxoDoApp.esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Um toque sem arrastar, como na aba que abre e fecha um painel. */
    private static void tocar(View v) {
        // Idling first lays out the view, so the touch hits it at its real size.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the same time and the point (1,1), so no movement is seen and the view
        // takes it as a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling afterwards runs the click and any animation the view posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Digita no campo, pesquisa pelo teclado e escolhe o primeiro endereço sugerido. */
    private static void escolherEndereco(View tela, int campo, String texto) {
        EditText edt = tela.findViewById(campo);
        edt.requestFocus();
        edt.setText(texto);
        // The search is sent as the keyboard's search action, which is what starts the address
        // lookup; only setting the text would not.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView enderecos = tela.findViewById(R.id.enderecos_list);
        FluxoDoApp.esperar(() -> enderecos.getAdapter().getItemCount() > 0);
        item(enderecos, 0).performClick();
    }

    @Test
    public void linhaFiltradaPeloCodigoMostraOsHorariosDoDiaEFicaNasFavoritas() throws Exception {
        MainActivity antes = abrirOnibus(-25.4290, -49.2680);
        abrirLinhas(antes);
        // O aparelho girou: as linhas recriadas ainda abrem a linha tocada.
        main = FluxoDoApp.recriar(antes);
        LinhaOnibusFragment linhas = abrirLinhas(main);
        RecyclerView lista = lista(linhas, R.id.recyclerViewLinhas);
        // With no filter the test server's three lines are all listed.
        assertEquals(3, lista.getAdapter().getItemCount());
        EditText filtro = linhas.getView().findViewById(R.id.pesquisa_linhas_onibus);
        filtro.setText("30"); // menos de 3 letras não filtra
        assertEquals(3, lista.getAdapter().getItemCount());
        filtro.setText("303");
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 1);
        item(lista, 0).performClick();

        HorarioOnibusDetalheFragment horarios = tela(main, HorarioOnibusDetalheFragment.class);
        RecyclerView tabela = lista(horarios, R.id.recyclerHorarios);
        FluxoDoApp.esperar(() -> tabela.getAdapter().getItemCount() > 0);
        horarios.getView().findViewById(R.id.tab_sabado).performClick();
        // Sábado da 303 no primeiro ponto: de 05:30 a 22:30, a cada 20 minutos.
        View primeiros = item(tabela, 0);
        assertEquals("05:30 05:50 06:10", texto(primeiros, R.id.txtHorario1) + " " + texto(primeiros, R.id.txtHorario2) + " " + texto(primeiros, R.id.txtHorario3));
        // The last row holds the day's last departure in its second column.
        assertEquals("22:30", texto(item(tabela, tabela.getAdapter().getItemCount() - 1), R.id.txtHorario2));
        // Favoriting here is what makes 303 show up in the favorites list below.
        horarios.getView().findViewById(R.id.favoritar_linha).performClick();

        main.onBackPressed();
        linhas = abrirLinhas(main);
        linhas.getView().findViewById(R.id.linhas_favoritas).performClick();
        RecyclerView favoritas = lista(linhas, R.id.recyclerViewLinhas);
        FluxoDoApp.esperar(() -> favoritas.getAdapter().getItemCount() == 1);
        assertTrue(texto(item(favoritas, 0), R.id.linha).startsWith("303 - "));
    }

    @Test
    public void itinerarioMarcaOsPontosDaLinhaEUmPorVeiculo() throws Exception {
        MainActivity main = abrirOnibus(-25.4290, -49.2680);
        item(lista(abrirLinhas(main), R.id.recyclerViewLinhas), 0).performClick(); // 203: 5 pontos, 3 veículos
        tela(main, OnibusDetalhesFragment.class).getView().findViewById(R.id.tab_itinerarios).performClick();
        GoogleMap mapa = mapa(tela(main, ItinerarioOnibusFragment.class));
        // The map fills in as data arrives, so the test waits for 5 stops and 3 vehicles together
        // before checking totals.
        FluxoDoApp.esperar(() -> marcadores(mapa, PontoOnibus.class) == 5 && marcadores(mapa, VeiculosLinhaOnibus.class) == 3);
        // 5 stops + 3 vehicles = 8, so the map holds no other markers.
        assertEquals(8, mapa.getMarcadores().size());
        // The line's path has one point per stop.
        assertEquals(5, mapa.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void pontosNoRaioDaPosicaoComRotaAPeNenhumLongeDeTodosELinhaDoPontoAbreOsDetalhes() throws Exception {
        MainActivity main = abrirOnibus(-25.4275, -49.2690);
        tela(main, RotasOnibusFragment.class).getView().findViewById(R.id.bt_pontos_proximos).performClick();
        PontoOnibusProximoFragment pontos = tela(main, PontoOnibusProximoFragment.class);
        GoogleMap mapa = mapa(pontos);
        // Waiting for one polyline means the walking route to the default stop has also been
        // drawn.
        FluxoDoApp.esperar(() -> marcadores(mapa, PontoOnibus.class) == 2 && mapa.getPolylines().size() == 1);
        TreeSet<String> nomes = new TreeSet<>();
        for (Marker m : mapa.getMarcadores()) nomes.add(m.getTitle());
        // A TreeSet sorts the titles, so the check does not depend on the order the markers were
        // added.
        assertEquals("[Estação Tubo Passeio Público, Estação Tubo Praça Tiradentes]", nomes.toString());
        // A rota a pé sai da posição e chega ao ponto escolhido.
        List<LatLng> rota = mapa.getPolylines().get(0).getPoints();
        PontoOnibus escolhido = (PontoOnibus) mapa.getMarcadores().get(0).getTag();
        // Coordinates are compared within 1e-4 degrees, since routed points need not match the
        // positions exactly.
        assertEquals(-25.4275, rota.get(0).latitude, 1e-4);
        assertEquals(escolhido.getCoordenada().latitude, rota.get(rota.size() - 1).latitude, 1e-4);

        // Escolher o segundo ponto e voltar ao primeiro: o primeiro fica escolhido, com a sua rota.
        Spinner lista = pontos.getView().findViewById(R.id.spinner_pontos_proximos);
        TextView distancia = pontos.getView().findViewById(R.id.txt_distancia);
        PontoOnibus segundo = (PontoOnibus) lista.getItemAtPosition(1);
        lista.setSelection(1);
        // The distance label is the stop's distancia followed by "M"; waiting for it shows the
        // spinner choice has been handled.
        FluxoDoApp.esperar(() -> distancia.getText().toString().equals(segundo.distancia + "M"));
        lista.setSelection(0);
        PontoOnibus primeiro = (PontoOnibus) lista.getItemAtPosition(0);
        FluxoDoApp.esperar(() -> distancia.getText().toString().equals(primeiro.distancia + "M"));
        // Only one polyline stays after switching back, so the earlier route is removed when
        // another stop is chosen.
        assertEquals(1, mapa.getPolylines().size());
        List<LatLng> rotaDoPrimeiro = mapa.getPolylines().get(0).getPoints();
        assertEquals(primeiro.getCoordenada().latitude, rotaDoPrimeiro.get(rotaDoPrimeiro.size() - 1).latitude, 1e-4);

        View aba = pontos.getView().findViewById(R.id.aba_pontos_proximos);
        escolherEndereco(pontos.getView(), R.id.endereco, "Manoel Ribas");
        // An address with no stops nearby hides the panel and shows the toast.
        FluxoDoApp.esperar(() -> aba.getVisibility() == View.GONE);
        assertEquals("Não foi possível listar os pontos próximos.", ShadowToast.getTextOfLatestToast());
        // Um marcador que ficou do endereco anterior ainda se toca, sem ponto na lista nova.
        assertEquals(2, marcadores(mapa, PontoOnibus.class));
        // The marker list is copied first, so clicks that change the map's markers do not disturb
        // the loop.
        for (Marker m : List.copyOf(mapa.getMarcadores())) if (m.getTag() instanceof PontoOnibus) mapa.clicarMarcador(m);

        escolherEndereco(pontos.getView(), R.id.endereco, "Praça Tiradentes");
        // The new address has one stop in range, and the panel comes back for it.
        FluxoDoApp.esperar(() -> aba.getVisibility() == View.VISIBLE && marcadores(mapa, PontoOnibus.class) == 1);
        tocar(aba);
        RecyclerView linhasDoPonto = lista(pontos, R.id.linhas_ponto);
        // The stop's lines are loaded after the panel opens, so the test waits for both rows.
        FluxoDoApp.esperar(() -> linhasDoPonto.getAdapter().getItemCount() == 2); // 203 e 216
        String linha = texto(item(linhasDoPonto, 1), R.id.linha);
        item(linhasDoPonto, 1).performClick();
        OnibusDetalhesFragment detalhes = tela(main, OnibusDetalhesFragment.class);
        // The details screen is titled with the exact text of the tapped row.
        assertEquals(linha, texto(detalhes.getView(), R.id.menu_title));
        GoogleMap itinerario = mapa(tela(main, ItinerarioOnibusFragment.class));
        FluxoDoApp.esperar(() -> marcadores(itinerario, PontoOnibus.class) == 5);
    }

    @Test
    public void viagemEntreDoisEnderecosListaOsTrajetosEOsPassosDizemAsLinhas() throws Exception {
        MainActivity main = abrirOnibus(-25.4290, -49.2680);
        View rotas = tela(main, RotasOnibusFragment.class).getView();
        escolherEndereco(rotas, R.id.edtOrigem, "XV de Novembro");
        escolherEndereco(rotas, R.id.edtDestino, "do Batel");
        RecyclerView sugestoes = rotas.findViewById(R.id.recyclerRotas);
        // Both addresses must be chosen before trip suggestions are searched; the test server
        // returns two.
        FluxoDoApp.esperar(() -> sugestoes.getAdapter().getItemCount() == 2);
        // The suggestions card opens and closes by touch, so it is opened with a real tap before
        // rows are read.
        tocar(rotas.findViewById(R.id.cardSugestoesTrajeto));
        TreeSet<String> linhas = new TreeSet<>();
        // Each suggestion has one bus step; their line numbers are sorted so the order of
        // suggestions does not matter.
        for (int i = 0; i < 2; i++) linhas.add(linhaDaSugestao(item(sugestoes, i)));
        assertEquals("[216, 303]", linhas.toString());

        View segunda = item(sugestoes, 1);
        String linha = linhaDaSugestao(segunda);
        segunda.findViewById(R.id.layoutTrajeto).performClick();
        // Tapping the card again closes the suggestions so the chosen trip's steps can be shown.
        tocar(rotas.findViewById(R.id.cardSugestoesTrajeto));
        RecyclerView passos = rotas.findViewById(R.id.recyclerDetalhesRotas);
        // The chosen trip has three steps, and the list is visible only once a trip is chosen.
        FluxoDoApp.esperar(() -> passos.getVisibility() == View.VISIBLE && passos.getAdapter().getItemCount() == 3);
        assertEquals("A pé", texto(item(passos, 0), R.id.txtTrajeto));
        // The bus step's title starts with the number shown on the suggestion card.
        assertTrue(texto(item(passos, 1), R.id.linha).startsWith(linha + " - "));
    }

    /** O número da linha de ônibus no card de uma sugestão (um passo de ônibus por trajeto). */
    private static String linhaDaSugestao(View card) {
        // Only a bus step holds txtNumeroLinha, so the first one found is returned, and null if
        // the card has none.
        ViewGroup passos = card.findViewById(R.id.layoutPassos);
        for (int i = 0; i < passos.getChildCount(); i++) {
            TextView numero = passos.getChildAt(i).findViewById(R.id.txtNumeroLinha);
            if (numero != null) return numero.getText().toString();
        }
        return null;
    }
}
