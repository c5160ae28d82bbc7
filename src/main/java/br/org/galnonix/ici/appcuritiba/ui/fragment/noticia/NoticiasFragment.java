/*
 * Shows a paged, searchable list of news items, optionally limited to the user's own region,
 * inside a swipe-to-refresh layout. Pages are requested as background tasks tagged 503, and each
 * reply comes back through postExecuteTask, which appends it to the adapter. Scrolling near the
 * end asks for the next page, and searches of at least four characters restart from page one. The
 * fields currentPage, textoPesquisa, isLoading and isLastPage are shared by the scroll listener,
 * doFiltro and postExecuteTask. They keep a second request from starting while one is in flight
 * and stop paging after a short page.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.noticia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.Regionais;
import br.org.galnonix.ici.appcuritiba.controller.client.request.NoticiasRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.portal.PortalTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.NoticiasAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NoticiasFragment extends BaseFragmentApp implements NoticiasAdapter.NoticiasAdapterListener, TextView.OnEditorActionListener {
    public static final String TAG = "NOTICIAS";
    public static final String PESQUISA_FOLDER = "/pesquisa";
    private NoticiasAdapter adapter;
    private List<NoticiasResponse> noticias;
    private RecyclerView recycler;
    private String textoPesquisa = "";
    private View msgNot;

    private static final int PAGE_SIZE = 25;
    private int currentPage = 1;
    /**
     * Chooses regional mode: a different title, the user's regional id in requests, and a
     * different navigation action to the detail page.
     */
    boolean minhaPrefs = false;

    private LinearLayoutManager layoutManager;
    private boolean isLastPage = false;
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_noticias, container, false);
        return swipeRefresh;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        return super.getFragmentArgs(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getBoolean returns false when the key is absent, so arguments without the flag
        // keep the full news list.
        if(args != null){
            minhaPrefs = getArguments().getBoolean("minhaPrefs");

        }

    }

    @Override
    protected void getLayoutField(View v) {
        recycler = (RecyclerView) v.findViewById(R.id.recyclerViewNoticias);
        msgNot = v.findViewById(R.id.template_sem_registro);
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
    }

    @Override
    protected void setLayoutView(View v, Bundle savedInstanceState) {
        if(minhaPrefs){
            setTitle("Notícias da sua Região");
        }else{
            setTitle(getString(R.string.title_noticias));
        }

        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        mTxtPesquisa = (EditText) v.findViewById(R.id.pesquisa_noticias);

        // Fresh empty list on every layout pass, so loadData finds it empty and requests page one.
        noticias = new ArrayList<>();
        if (adapter == null) {
            adapter = new NoticiasAdapter(this, this);
        }

        // A one-column grid lays items out like a vertical list, and the field is kept so the
        // scroll listener can read positions from it.
        layoutManager = new GridLayoutManager(activity, 1);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The isLoading guard stops repeated scroll callbacks from queuing duplicate page
                // requests before the current reply arrives.
                if (!isLoading && !isLastPage) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // Example: 25 items loaded, first visible position 18 and 7 visible gives 18 +
                    // 7 >= 25, so page 2 is requested. A first page shorter than PAGE_SIZE never
                    // triggers paging.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                        doFiltro(currentPage + 1, textoPesquisa, true, true);
                    }
                }
            }
        });
    }

    @Override
    protected void setViewEvent(View v, Bundle savedInstanceState) {
        mTxtPesquisa.setOnEditorActionListener(this);
        esconderTecladoClickFora(v, mTxtPesquisa);
    }

    @Override
    protected void loadData() {
        // With no cached items, loads page one with the search cleared. Otherwise it hands the
        // cached items to the adapter, drops the cache so it is used once, and stops the refresh
        // spinner.
        if ((noticias == null || noticias.size() == 0)) {
            textoPesquisa = "";
            doFiltro(1, textoPesquisa, true, true);
        } else {
            adapter.reset(false);
            adapter.addData(noticias);
            noticias = null;
            stopSwipeRefresh();
        }
    }

    /**
     * Records the page and search text, then queues a task tagged 503. The forcar flag skips the
     * "same page and same text" check that would otherwise drop the call. isLoading is set here
     * and cleared only by the skip branch or by postExecuteTask. Every shown caller passes forcar
     * as true.
     */
    public synchronized void doFiltro(int currentPage, String pesquisa, boolean forcar, boolean refresh) {
        isLoading = true;
        if (pesquisa == null) {
            pesquisa = "";
        }

        if (forcar || !pesquisa.equals(this.textoPesquisa) || currentPage != this.currentPage){
            this.currentPage = currentPage;
            this.textoPesquisa = pesquisa;

            // Page one replaces the list, so old items are cleared before the new reply is
            // appended.
            if (currentPage == 1){
                adapter.reset(false);
            }
            if(minhaPrefs) {
             getTaskService().addTask(new PortalTask(this, 503, getNoticiaRequest(PAGE_SIZE, this.currentPage, pesquisa,
                     Regionais.getIdRegionalEnumByString(AppCuritiba.usuario.regional))));
            }else{
                // Region 0 is sent when regional mode is off.
                getTaskService().addTask(new PortalTask(this, 503, getNoticiaRequest(PAGE_SIZE, this.currentPage, pesquisa,0)));
            }
        } else{
            isLoading = false;
        }

    }

    public void onRefresh() {
        Util.setPath(Util.getFile(2, TAG), 2, true);
        // Re-requests page one with the current search text still applied.
        doFiltro(1, textoPesquisa, true, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onSelectNoticia(NoticiasResponse noticia) {
        Bundle bundle = new Bundle();
        bundle.putInt("codigoExterno", noticia.codigoExterno);
        if(minhaPrefs) {
            ((MainActivity) activity).navigatePage(R.id.action_card_minha_prefs_noticias_to_navigation_noticia_detalhes, bundle);
        }else {
            ((MainActivity) activity).navigatePage(R.id.action_navigation_noticias_to_navigation_noticia_detalhes, bundle);
        }
    }

    /**
     * Applies the search box text. An empty box clears the results only when a search was active.
     * Text under four characters, for example "rua", only shows a warning. Text equal to the
     * current search sends nothing.
     */
    private synchronized void pesquisar(String texto) {

        if (texto == null || texto.length() == 0) {
            if (Util.temValor(textoPesquisa)) {
                doFiltro(1, "", true, true);
            }
            return;
        }

        if (texto.length() >= 4) {

            if (!texto.equals(textoPesquisa)) {
                Util.setPath(Util.getFile(2, TAG + PESQUISA_FOLDER), 2, true);
                doFiltro(1, texto, true, false);
            }
        } else {
            showLongToast("Insira um texto com pelo menos 4 caracteres.");
        }
    }

    @Override
    public synchronized void postExecuteTask(Object result, int taskToken) {
        switch (taskToken) {

            case 503:
                if (result instanceof List) {
                    List<NoticiasResponse> list = (List<NoticiasResponse>) result;
                    // The storage key joins the search text and page number. For example, search
                    // "obras" on page 2 gives "/pesquisa/noticias.list.obras2", and no search on
                    // page 1 gives "/noticias.list.1".
                    Util.saveArgumentsToFile(TAG, Util.temValor(textoPesquisa) ? PESQUISA_FOLDER+"/noticias.list."+textoPesquisa+currentPage : "/noticias.list."+textoPesquisa+currentPage, list);
                    // The no-records message shows only when the first page is empty. An empty
                    // later page leaves the earlier pages shown.
                    if (list.size() > 0) {
                        msgNot.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                    } else if (currentPage == 1) {
                        recycler.setVisibility(View.GONE);
                        msgNot.setVisibility(View.VISIBLE);
                    }

                    // A page shorter than PAGE_SIZE, for example 12 items, marks the end so the
                    // scroll listener stops asking. A full page of 25 allows another request.
                    isLastPage = list.size() < PAGE_SIZE;
                    adapter.addData(list);
                } else {
                    // Failure path. The page counter is stepped back and isLastPage cleared, so
                    // the next scroll re-requests the page that failed. For example, if page 3
                    // fails, currentPage returns to 2 and page 3 is asked again.
                    Util.saveArgumentsToFile(TAG, "/noticias.list."+textoPesquisa+currentPage, null);
                    isLastPage = false;
                    if (currentPage > 1) {
                        this.currentPage--;
                    }
                    showLongToast("Não foi possível atualizar as notícias.");
                }
                // Cleared on both paths so paging can resume.
                isLoading = false;
                stopSwipeRefresh();

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts on a key event's ACTION_DOWN, or on an editor action delivered without a key event.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            pesquisar(v.getText().toString());
            // Returning true marks the action as handled.
            return true;
        }

        return false;
    }

    private NoticiasRequest getNoticiaRequest(int pageSize, int currentPage, String pesquisa,int regional) {
        NoticiasRequest request = new NoticiasRequest();
        request.Pagina = currentPage;
        request.QtdRegistros = pageSize;
        // An empty search is sent as null, not as an empty string.
        request.Pesquisa = Util.temValor(pesquisa) ? pesquisa : null;
        request.Regional = regional;

        return request;
    }
}
