/*
 * Exercises the bottom navigation tabs against the test server: news search and detail with speech
 * and sharing, the event agenda by day, marking and unmarking a favorite service, the multi-tab
 * search, and voice search. The main field holds the logged-in activity for the current test.
 * tocar logs in on first use and taps a tab, and abriu waits until a fragment of a given class
 * exists with a view before returning it. The remaining helpers read bound list items, fire search
 * actions and collect agenda rows for one day.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.evento.EventosCalendarioFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.evento.EventosDetalheFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.noticia.NoticiasDetalheFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.noticia.NoticiasFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.pesquisa.ResultadoPesquisaFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.servico.CategoriasServicosFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.servico.ServicoDetalheFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.servico.ServicoFragment;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** As telas da barra inferior: notícias, agenda de eventos, serviços e favoritos, pesquisa. */
@RunWith(RobolectricTestRunner.class)
public class BarraInferiorTest {

    /**
     * Static as ClassRule requires, so one ServidorDeTeste instance serves all the tests here.
     */
    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    /**
     * JUnit builds a new instance for each test, so this is null at the start of every test and
     * tocar logs in once per test.
     */
    private MainActivity main;

    @Test
    public void noticiasListaPesquisaEAbreANoticia() throws Exception {
        NoticiasFragment noticias = tocar(R.id.navigation_noticias, NoticiasFragment.class);
        RecyclerView lista = noticias.getView().findViewById(R.id.recyclerViewNoticias);
        // Once loaded, the unfiltered news list holds four items.
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 4);
        assertEquals("Nova iluminação na Rua XV", texto(lista, 0, R.id.noticias_titulo));

        EditText campo = noticias.getView().findViewById(R.id.pesquisa_noticias);
        // Only a key-down Enter is sent; a three-letter term raises the minimum-length toast
        // instead of running a search.
        enter(campo, "uva");
        assertEquals("Insira um texto com pelo menos 4 caracteres.", ShadowToast.getTextOfLatestToast());
        campo.setText("vacina");
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits on the adapter count, the laid-out row count and the row's title together, because
        // the filtered result arrives after the search action returns.
        FluxoDoApp.esperar(() -> lista.getAdapter().getItemCount() == 1 && lista.getChildCount() == 1
                && "Vacina da gripe para todos".equals(((TextView) lista.getChildAt(0).findViewById(R.id.noticias_titulo)).getText().toString()));

        lista.getChildAt(0).performClick();
        View detalhe = abriu(NoticiasDetalheFragment.class).getView();
        TextView titulo = detalhe.findViewById(R.id.titulo);
        FluxoDoApp.esperar(() -> titulo.getText().length() > 0);
        assertEquals("Vacinação contra a gripe é ampliada", titulo.getText().toString());

        detalhe.findViewById(R.id.linear_ouvir_conteudo_noticia).performClick();
        // Reads the first phrase handed to the last TextToSpeech instance; the spoken text ends
        // with a period that the title lacks.
        assertEquals("Vacinação contra a gripe é ampliada.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().get(0));
        detalhe.findViewById(R.id.top_bar_titulo_shared).findViewById(R.id.menu_share).performClick();
        // The started intent wraps the actual share intent in EXTRA_INTENT, as a chooser does, so
        // the text is read from the inner intent.
        Intent envio = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is a newline, the title, a newline, the link, then two newlines.
        assertEquals("\nVacinação contra a gripe é ampliada\nhttps://www.curitiba.pr.gov.br/noticias/9002\n\n",
                envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void agendaMostraOsEventosDoDiaEAbreOEvento() throws Exception {
        EventosCalendarioFragment agenda = tocar(R.id.navigation_eventos_agenda, EventosCalendarioFragment.class);
        AgendaCalendarView calendario = agenda.getView().findViewById(R.id.agenda_calendar_view);
        ListView lista = agenda.getView().findViewById(R.id.agenda_listview);
        // Waits until the agenda view has events to display before any day is chosen.
        FluxoDoApp.esperar(() -> !calendario.mAgendaView.getEventosExibidos().isEmpty());

        // O stand-in põe os eventos nos dias 2, 4 e 10 do mês corrente, em que a agenda abre.
        Calendar dia = Calendar.getInstance();
        dia.set(Calendar.DAY_OF_MONTH, 4);
        // Selecting day 4 lists one event; day 20 has none, so the list under it comes back empty.
        calendario.selecionarDia(dia.getTime());
        assertEquals(List.of("Oficina de Circo"), eventosDoDiaEscolhido(lista));
        dia.set(Calendar.DAY_OF_MONTH, 20);
        calendario.selecionarDia(dia.getTime());
        assertEquals(List.of(), eventosDoDiaEscolhido(lista));

        // Scans the adapter items for the row holding the named event, skipping the Date header
        // rows, and clicks it by position.
        for (int i = 0; i < lista.getCount(); i++) {
            if (lista.getItemAtPosition(i) instanceof BaseEventCalendar
                    && ((BaseEventCalendar) lista.getItemAtPosition(i)).nome.equals("Corrida da Cidade")) {
                lista.performItemClick(null, i, i);
            }
        }
        View detalhe = abriu(EventosDetalheFragment.class).getView();
        assertEquals("Corrida da Cidade", ((TextView) detalhe.findViewById(R.id.titulo_evento)).getText().toString());
        assertEquals("Centro Cívico", ((TextView) detalhe.findViewById(R.id.local_evento)).getText().toString());
    }

    @Test
    public void servicoMarcadoFicaNosFavoritosAteSerDesmarcado() throws Exception {
        CategoriasServicosFragment categorias = tocar(R.id.navigation_categorias_servicos, CategoriasServicosFragment.class);
        RecyclerView grade = categorias.getView().findViewById(R.id.recyclerView);
        // Three categories load; the first one is opened and lists two services.
        FluxoDoApp.esperar(() -> grade.getAdapter().getItemCount() == 3 && grade.getChildCount() > 0);
        grade.getChildAt(0).performClick();
        RecyclerView servicos = abriu(ServicoFragment.class).getView().findViewById(R.id.recyclerView);
        FluxoDoApp.esperar(() -> servicos.getAdapter().getItemCount() == 2 && servicos.getChildCount() > 0);
        assertEquals("Cartão SUS", texto(servicos, 1, R.id.servico_titulo));
        // Opening the first service and tapping its star marks it as a favorite.
        servicos.getChildAt(0).performClick();
        alternarFavorito("Vacinação");

        RecyclerView favoritos = abrirFavoritos();
        FluxoDoApp.esperar(() -> favoritos.getAdapter().getItemCount() == 1 && favoritos.getChildCount() > 0);
        assertEquals("Vacinação", texto(favoritos, 0, R.id.servico_titulo));
        // Opening that favorite from the favorites list and tapping the star again unmarks it.
        favoritos.getChildAt(0).performClick();
        alternarFavorito("Vacinação");

        RecyclerView depois = abrirFavoritos();
        // After unmarking, the list is empty at once, and the empty-state template, a sibling of
        // the list in the same parent, is shown.
        assertEquals(0, depois.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) depois.getParent()).findViewById(R.id.template_sem_registro).getVisibility());
    }

    @Test
    public void pesquisaMostraOsAchadosEmCadaAbaENenhumParaUmTermoSemAchados() throws Exception {
        View tela = tocar(R.id.navigation_pesquisa, ResultadoPesquisaFragment.class).getView();
        pesquisar(tela, "saúde");
        // Both result-indicator images turning visible signals that the services and news answers
        // have arrived.
        FluxoDoApp.esperar(() -> visivel(tela, R.id.img_contem_servicos) && visivel(tela, R.id.img_contem_noticias));
        RecyclerView lista = tela.findViewById(R.id.recyclerViewRequest);
        // Every tab reuses this one RecyclerView and each tab click swaps its contents, so the
        // count is read again after every click.
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Vacinação", texto(lista, 0, R.id.servico_titulo));
        tela.findViewById(R.id.tab_aplicativos).performClick();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Saúde Já", texto(lista, 0, R.id.txt_titulo_aplicativo));
        tela.findViewById(R.id.tab_noticias).performClick();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Vacina da gripe para todos", texto(lista, 0, R.id.noticias_titulo));
        tela.findViewById(R.id.tab_eventos).performClick();
        // The events tab offers a button that opens an external event search, with the term
        // percent-encoded as UTF-8.
        tela.findViewById(R.id.btn_evento_pesquisa).performClick();
        Intent guia = shadowOf(main).getNextStartedActivity();
        assertEquals("https://guia.curitiba.pr.gov.br/Evento/Listar/?pesquisa=sa%C3%BAde", guia.getDataString());

        tela.findViewById(R.id.tab_servicos).performClick();
        // Switching back to services fills the list again; the wait makes sure a row is laid out
        // before it is clicked.
        FluxoDoApp.esperar(() -> lista.getChildCount() > 0);
        lista.getChildAt(0).performClick();
        TextView titulo = abriu(ServicoDetalheFragment.class).getView().findViewById(R.id.titulo_servico);
        FluxoDoApp.esperar(() -> titulo.getText().length() > 0);
        assertEquals("Vacinação", titulo.getText().toString());

        // De volta, a tela mostra a pesquisa anterior até as respostas do termo novo chegarem.
        main.onBackPressed();
        View volta = abriu(ResultadoPesquisaFragment.class).getView();
        RecyclerView resultados = volta.findViewById(R.id.recyclerViewRequest);
        assertEquals(2, resultados.getAdapter().getItemCount());
        // A term with no matches leaves every tab empty, and the events tab then shows the
        // empty-state template rather than its search template.
        pesquisar(volta, "xyzw");
        FluxoDoApp.esperar(() -> resultados.getAdapter().getItemCount() == 0);
        volta.findViewById(R.id.tab_noticias).performClick();
        FluxoDoApp.esperar(() -> resultados.getAdapter().getItemCount() == 0);
        volta.findViewById(R.id.tab_eventos).performClick();
        volta.findViewById(R.id.tab_aplicativos).performClick();
        assertEquals(0, resultados.getAdapter().getItemCount());
        assertTrue(visivel(volta, R.id.template_sem_registro));
        assertFalse(visivel(volta, R.id.template_evento_pesquisa));
    }

    @Test
    public void vozDaPesquisaPreencheOTermoEPesquisa() throws Exception {
        View tela = tocar(R.id.navigation_pesquisa, ResultadoPesquisaFragment.class).getView();
        tela.findViewById(R.id.toolbar_pesquisa).findViewById(R.id.pesquisar_voz).performClick();
        Intent voz = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voz.getAction());
        // The recognizer result is a list of phrases; a single entry is enough for the fragment to
        // fill the field and search.
        ArrayList<String> ouvido = new ArrayList<>(Arrays.asList("saúde"));
        // Hands the result straight to the fragment with request code 100 and RESULT_OK, as the
        // speech activity would on returning.
        FluxoDoApp.fragmento(main, ResultadoPesquisaFragment.class)
                .onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, ouvido));
        RecyclerView lista = tela.findViewById(R.id.recyclerViewRequest);
        FluxoDoApp.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);
        assertEquals("saúde", ((EditText) tela.findViewById(R.id.toolbar_pesquisa).findViewById(R.id.txt_pesquisa)).getText().toString());
    }

    /** Entra (na primeira vez), espera o início e toca o item da barra inferior. */
    private <T extends Fragment> T tocar(int item, Class<T> tela) throws Exception {
        // Only the first call in a test logs in and waits for the home response, so the tab views
        // exist before they are tapped.
        if (main == null) {
            main = FluxoDoApp.entrar("sessao-teste");
            FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        }
        main.findViewById(item).performClick();
        return abriu(tela);
    }

    private <T extends Fragment> T abriu(Class<T> tela) {
        // Polls until a fragment of the class is found and has a view; the second lookup then
        // returns it.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, tela) != null && FluxoDoApp.fragmento(main, tela).getView() != null);
        return FluxoDoApp.fragmento(main, tela);
    }

    /** O texto do item da posição, como o adapter da lista o mostra. */
    private static String texto(RecyclerView lista, int posicao, int id) {
        // Creates and binds a fresh holder for the position instead of using laid-out children, so
        // positions off screen can be read too.
        RecyclerView.Adapter adapter = lista.getAdapter();
        RecyclerView.ViewHolder item = adapter.createViewHolder(lista, adapter.getItemViewType(posicao));
        adapter.bindViewHolder(item, posicao);
        return ((TextView) item.itemView.findViewById(id)).getText().toString();
    }

    private static void enter(EditText campo, String texto) {
        campo.setText(texto);
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void pesquisar(View tela, String texto) {
        EditText campo = tela.findViewById(R.id.toolbar_pesquisa).findViewById(R.id.txt_pesquisa);
        campo.setText(texto);
        // Fires the IME search action directly, taking the same path as the keyboard's search key.
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static boolean visivel(View tela, int id) {
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Os eventos que a agenda lista sob o dia escolhido. */
    private static List<String> eventosDoDiaEscolhido(ListView lista) {
        Date dia = CalendarManager.getInstance().getSelectedDay().getDate();
        List<String> nomes = new ArrayList<>();
        // Rows come as a Date header followed by that day's events: doDia turns on at the header
        // equal to the selected day and off at the next header. With rows [day 2, A, day 4, B, day
        // 10, C] and day 4 selected, only B is collected. Date.equals requires the header to hold
        // exactly the same instant.
        boolean doDia = false;
        for (int i = 0; i < lista.getCount(); i++) {
            Object linha = lista.getItemAtPosition(i);
            if (linha instanceof Date) {
                doDia = linha.equals(dia);
            } else if (doDia) {
                nomes.add(((BaseEventCalendar) linha).nome);
            }
        }
        return nomes;
    }

    /** No detalhe do serviço, espera o serviço carregar e toca a estrela da barra do topo. */
    private void alternarFavorito(String nome) {
        View detalhe = abriu(ServicoDetalheFragment.class).getView();
        TextView titulo = detalhe.findViewById(R.id.titulo_servico);
        // Waits for the loaded title to match, so the star is not tapped on a detail that is still
        // loading or shows another service.
        FluxoDoApp.esperar(() -> nome.equals(titulo.getText().toString()));
        detalhe.findViewById(R.id.menu_favoritos).performClick();
    }

    /** Abre de novo a lista dos favoritos (o destino do grafo com favorito=true). */
    private RecyclerView abrirFavoritos() {
        main.navigatePage(R.id.navigation_servicos_favoritos, null);
        // Waits until the service detail is gone, so the class lookup that follows finds the
        // favorites list shown after this navigation.
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, ServicoDetalheFragment.class) == null);
        return abriu(ServicoFragment.class).getView().findViewById(R.id.recyclerView);
    }
}
