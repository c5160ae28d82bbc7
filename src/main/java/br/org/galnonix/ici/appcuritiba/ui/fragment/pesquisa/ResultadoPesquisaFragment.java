/*
 * Shows the results of one search text split across four tabs: services, apps, news and events.
 * pesquisar queues two tasks with the same text: token 518 returns apps and services, and token
 * 519 returns news. Each reply lands in postExecuteTask, which stores the lists, updates each
 * tab's has-results icon and redraws the open tab. exibirTela swaps which adapter the single
 * RecyclerView shows and remembers the chosen tab in idTabAberto. The events tab has no list; it
 * shows a panel whose button opens an external events page in a browser, carrying the search text.
 * A voice result replaces the text and runs the search again.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.pesquisa;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.MainPesquisaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.MainResponsePortal;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ServicoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.controller.task.portal.PortalTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.AplicativoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.NoticiasAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.ServicoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ResultadoPesquisaFragment extends BaseFragmentApp implements AplicativoAdapter.AplicativoAdapterListener, ServicoAdapter.ServicoAdapterListener, NoticiasAdapter.NoticiasAdapterListener {
    public static final String TAG = "RESULTADO_PESQUISA";
    private String textoPesquisa;
    private AplicativoAdapter adapterAplicativos;
    private ServicoAdapter servicoAdapter;
    private NoticiasAdapter noticiasAdapter;

    private List<IntegradoResponse> lista_aplicativos;
    private List<ServicoResponse> lista_servicos;
    private List<NoticiasResponse> lista_noticias;

    /**
     * Id of the tab being shown, so replies that arrive later redraw the same tab.
     */
    private int idTabAberto;
    private RecyclerView mRecycler;

    private View msgNot;

    private EditText mTxtPesquisa;

    private ImageView mImgContemAplicativos;
    private ImageView mImgContemServicos;
    private ImageView mImgContemEventos;
    private ImageView mImgContemNoticias;

    private Button btnEventoPesquisa;

    private View mTabservicos;
    private View mTabaplicativos;
    private View mTabeventos;
    private View mTabnoticias;

    private View guiaEvento;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        // Writes the current search text back under the same key that onCreateView reads.
        args.putString("txtPesquisa", textoPesquisa);
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        bundle = super.getFragmentArgs(bundle);
        if (bundle != null) {
            textoPesquisa = getArguments().getString("txtPesquisa");
        }
        return bundle;
    }

    @Override
    protected void getLayoutField(View v) {

        msgNot = v.findViewById(R.id.template_sem_registro);
        guiaEvento = v.findViewById(R.id.template_evento_pesquisa);

        // Services is the tab opened first.
        idTabAberto = R.id.tab_servicos;
        mTabaplicativos = v.findViewById(R.id.tab_aplicativos);
        mTabeventos = v.findViewById(R.id.tab_eventos);
        mTabnoticias = v.findViewById(R.id.tab_noticias);
        mTabservicos = v.findViewById(R.id.tab_servicos);

        mImgContemAplicativos = (ImageView) v.findViewById(R.id.img_contem_aplicativos);
        mImgContemServicos = (ImageView) v.findViewById(R.id.img_contem_servicos);
        mImgContemEventos = (ImageView) v.findViewById(R.id.img_contem_eventos);
        mImgContemNoticias = (ImageView) v.findViewById(R.id.img_contem_noticias);

        mRecycler = (RecyclerView) v.findViewById(R.id.recyclerViewRequest);
        mTxtPesquisa = v.findViewById(R.id.toolbar_pesquisa).findViewById(R.id.txt_pesquisa);
        btnEventoPesquisa = v.findViewById(R.id.btn_evento_pesquisa);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Defaults to an empty string when no search text was passed.
        textoPesquisa = getArguments().getString("txtPesquisa", "");
        setArguments();
        return inflater.inflate(R.layout.fragment_resultado_pesquisa, container, false);
    }


    @Override
    protected void setLayoutView(View v, Bundle savedInstanceState) {
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_resultado_pesquisa));
        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);

        // Inicializador de adaptadores
        if (adapterAplicativos == null) {
            adapterAplicativos = new AplicativoAdapter(this, this);
        }

        if (servicoAdapter == null) {
            servicoAdapter = new ServicoAdapter(this, 1, this);
        }

        if (noticiasAdapter == null) {
            noticiasAdapter = new NoticiasAdapter(this, this);
        }

        mRecycler.setHasFixedSize(true);

        mRecycler.setLayoutManager(new LinearLayoutManager(activity));

        mTxtPesquisa.setText(textoPesquisa);

        // Runs before any reply has arrived, so the adapter may receive a null list.
        // verificaContemResultado treats null as empty and shows the no-records message.
        exibirTela(idTabAberto);

    }

    @Override
    protected void setViewEvent(View v, Bundle savedInstanceState) {
        mTabaplicativos.setOnClickListener(this);
        mTabeventos.setOnClickListener(this);
        mTabnoticias.setOnClickListener(this);
        mTabservicos.setOnClickListener(this);
        btnEventoPesquisa.setOnClickListener(this);
        mTxtPesquisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a new search. Other actions fall
                // through unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    textoPesquisa = v.getText().toString();
                    pesquisar();
                    return true;
                }
                return false;
            }
        });

        esconderTecladoClickFora(v, mTxtPesquisa);
        v.findViewById(R.id.toolbar_pesquisa).findViewById(R.id.pesquisar_voz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pesquisarPorVoz();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All four tab views route to exibirTela by their own id, which is also the id exibirTela
        // switches on.
        switch (v.getId()) {
            case R.id.tab_aplicativos:
            case R.id.tab_eventos:
            case R.id.tab_noticias:
            case R.id.tab_servicos:
                exibirTela(v.getId());
                break;
            case R.id.btn_evento_pesquisa:
                System.out.println("PESQUISAR: " + textoPesquisa);
                abrirGuiaEventos();
                break;
            default:
                break;
        }
        // The base class still receives every click after the tab or button handling.
        super.onClick(v);
    }

    @Override
    protected void loadData() {
        pesquisar();
    }

    private void abrirGuiaEventos() {
        // Uri.encode percent-encodes the text, so "feira livre" is sent as "feira%20livre".
        String urlGuiaEventos = "https://guia.curitiba.pr.gov.br/Evento/Listar/?pesquisa=" + Uri.encode(textoPesquisa);

        Intent navegarEventos = new Intent(Intent.ACTION_VIEW);
        navegarEventos.setData(Uri.parse(urlGuiaEventos));
        startActivity(navegarEventos);
    }

    /**
     * Both tasks share the same text, and their replies arrive separately, each one triggering a
     * redraw. Nothing is queued when validarPesquisa rejects the text.
     */
    private void pesquisar() {
        if (validarPesquisa(textoPesquisa)) {
            getTaskService().addTask(new GestorTask(this, 518, textoPesquisa));
            getTaskService().addTask(new PortalTask(this, 519, textoPesquisa));
        }

    }


    @Override
    public void onAbrirResponsivo(IntegradoResponse item) {
        IntegradoResponse.abrirLinkNavegador(activity, item, true);
    }

    @Override
    public void onSelectServico(ServicoResponse servicoResponse) {

        Bundle bundle = new Bundle();
        // Replaces the service's image and title with its category's before it is passed on.
        if (servicoResponse.getCategoria() != null) {
            servicoResponse.setLinkImagem(servicoResponse.getCategoria().getLinkImagem());
            servicoResponse.setTitulo(servicoResponse.getCategoria().getNome());
        }
        // The service travels to the detail page as a JSON string, not as a serialized object.
        bundle.putSerializable("servico", (new Gson()).toJson(servicoResponse));

        bundle.putBoolean("favorito", false);
        ((MainActivity) activity).navigatePage(R.id.action_navigation_pesquisa_to_navigation_servico_detalhe, bundle);
    }

    @Override
    public void onSelectNoticia(NoticiasResponse item) {
        Bundle bundle = new Bundle();
        bundle.putInt("codigoExterno", item.codigoExterno);
        ((MainActivity) activity).navigatePage(R.id.action_navigation_pesquisa_to_navigation_noticia_detalhes, bundle);
    }


    @Override
    public void postExecuteTask(Object result, int taskToken) {
        switch (taskToken) {
            case 518:
                if (result instanceof MainPesquisaResponse) {
                    MainPesquisaResponse resultadoPesquisaResponse = (MainPesquisaResponse) result;

                    lista_aplicativos = new ArrayList<>();
                    lista_servicos = new ArrayList<>();

                    lista_aplicativos = resultadoPesquisaResponse.aplicativos;
                    lista_servicos = resultadoPesquisaResponse.servicos;
                } else {
                    // On a failed 518 reply, apps and services become empty lists, so their icons
                    // hide and their tabs show no records.
                    lista_aplicativos = new ArrayList<>();
                    lista_servicos = new ArrayList<>();
                }

            // Reached for token 519 and also right after the 518 branch, since that branch has no
            // break. The instanceof test decides whether the news list changes. A failed 519 reply
            // keeps the earlier news.
            case 519:
                if (result instanceof MainResponsePortal) {
                    MainResponsePortal resultadoPesquisaPortalResponse = (MainResponsePortal) result;
                    lista_noticias = new ArrayList<>();
                    lista_noticias = resultadoPesquisaPortalResponse.noticias;
                }
                break;
        }
        verificaContemResultado(lista_aplicativos, mImgContemAplicativos);
        verificaContemResultado(lista_servicos, mImgContemServicos);
        verificaContemResultado(lista_noticias, mImgContemNoticias);
        // The events icon is shown on every reply, whatever the results.
        mImgContemEventos.setVisibility(View.VISIBLE);
        exibirTela(idTabAberto);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // -1 is Activity.RESULT_OK. The first recognition candidate becomes the search text,
            // is shown in the box and is searched. Any other outcome for request 100, including
            // cancelling, shows an error message.
            if (resultCode == -1 && data != null) {
                textoPesquisa = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                mTxtPesquisa.setText(textoPesquisa);
                pesquisar();
            } else {
                showLongToast("Ocorreu um erro.");
            }
        }
    }

    @Override
    public void onSelectAplicativo(IntegradoResponse ici) {

    }


    /**
     * Clears the activated state on all four tabs, so after exibirTela only the chosen tab is
     * marked.
     */
    public void inativar() {
        mTabeventos.setActivated(false);
        mTabaplicativos.setActivated(false);
        mTabservicos.setActivated(false);
        mTabnoticias.setActivated(false);
    }

    /**
     * Shows the no-records message when the list is null or empty. The events panel is hidden
     * either way, because this overload is called only from the list tabs.
     */
    private void verificaContemResultado(List<?> lista) {
        if (lista == null || lista.size() <= 0) {
            msgNot.setVisibility(View.VISIBLE);
            guiaEvento.setVisibility(View.GONE);
        } else {
            msgNot.setVisibility(View.GONE);
            guiaEvento.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a tab's has-results icon only when its list has at least one item.
     */
    private void verificaContemResultado(List<?> lista, ImageView contemResultado) {
        if (lista == null || lista.size() <= 0) {
            contemResultado.setVisibility(View.GONE);
        } else {
            contemResultado.setVisibility(View.VISIBLE);
        }
    }

    private void exibirTela(int idTelaExibir) {
        idTabAberto = idTelaExibir;
        switch (idTelaExibir) {
            case R.id.tab_servicos:
                inativar();
                mTabservicos.setActivated(true);
                mRecycler.setAdapter(servicoAdapter);
                servicoAdapter.setData(lista_servicos);
                verificaContemResultado(lista_servicos);
                break;
            case R.id.tab_aplicativos:
                inativar();
                mTabaplicativos.setActivated(true);
                mRecycler.setAdapter(adapterAplicativos);
                adapterAplicativos.setData(lista_aplicativos);
                verificaContemResultado(lista_aplicativos);
                break;
            // The events tab leaves the RecyclerView's adapter unchanged. It hides the no-records
            // message and shows the panel with the button that opens the external events page.
            case R.id.tab_eventos:
                inativar();
                mTabeventos.setActivated(true);
                msgNot.setVisibility(View.GONE);
                guiaEvento.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_noticias:
                inativar();
                mTabnoticias.setActivated(true);
                mRecycler.setAdapter(noticiasAdapter);
                noticiasAdapter.setData(lista_noticias);
                verificaContemResultado(lista_noticias);
                break;
        }
    }


}
