/*
 * Lists Aprendere courses as cards in a RecyclerView placed inside a pull-to-refresh layout.
 * loadData and onRefresh both queue task 545 with the token taken from the arguments or the saved
 * state. postExecuteTask stores the result and popularDados either fills the adapter or shows an
 * empty-list message. Tapping a card opens that course's web page, and the button opens the
 * general course list page.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.aprendere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.CuroAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.aprendere.AprendereTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CardCursosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;

public class MaisCursosFragment extends BaseFragmentApp implements AdapterListener {
    /**
     * Base address of the course site. chamarAprendereWeb appends a course's acaoId to it only
     * when that id is positive.
     */
    private static final String URL_APRENDERE = "http://www.aprendere.curitiba.pr.gov.br/cursos/";

    private final static String TAG = "CARD_APRENDERE_CURSOS";

    private static final String TOKEN = "token";

    /**
     * Sent with every load task. It is kept across recreation through onSaveInstanceState and
     * setLayoutView.
     */
    private String token;

    private RecyclerView recyclerViewCursos;
    private CardCursosAdapter adapterCursos;
    /**
     * Holds the last task result. It is null after a refresh starts or when the task returned
     * something else.
     */
    private CuroAprendereResponse response;

    private Button mBtnCursos;
    private View mMsgNot;
    private TextView mTitulo;
    public MaisCursosFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            this.token = getArguments().getString(TOKEN);
        }
    }

    /**
     * The inflated root is the SwipeRefreshLayout itself, and it is stored in the inherited
     * swipeRefresh field before being returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_mais_cursos, container, false);
        return swipeRefresh;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TOKEN, this.token);
    }

    /**
     * Besides finding the views, this shows the bottom navigation, sets a white status bar and
     * sets the screen title.
     */
    @Override
    protected void getLayoutField(View view) {
        ((MainActivity) activity).exibirBottomNavigationView();

        atualizarStatusBar(R.color.app_white);

        setTitle(getString(R.string.title_aprendere_novos_cursos));

        mBtnCursos = (Button)view.findViewById(R.id.bt_cursos);

        recyclerViewCursos = (RecyclerView)view.findViewById(R.id.recycler_cursos);

        mMsgNot = view.findViewById(R.id.template_sem_registro);

        mTitulo = (TextView)view.findViewById(R.id.text_titulo);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // A saved token takes priority over the one read from the arguments in onCreate.
        if (savedInstanceState != null) {
            this.token = savedInstanceState.getString(TOKEN);
        }

        // The adapter is created only once and reused when the view is recreated. Only the
        // RecyclerView wiring is redone each time.
        if (adapterCursos == null) {
            adapterCursos = new CardCursosAdapter(this);
        }

        recyclerViewCursos.setHasFixedSize(true);

        recyclerViewCursos.setLayoutManager(new LinearLayoutManager(activity));

        recyclerViewCursos.setAdapter(adapterCursos);
    }

    @Override
    protected void loadData() {
        carregar();
    }

    @Override
    public void onRefresh() {
        // The old result is dropped before a new request is queued. The base refresh handling runs
        // after that.
        response = null;
        carregar();
        super.onRefresh();
    }

    @Override
    public void postExecuteTask(Object result, int taskID) {

        // Any result that is not a CuroAprendereResponse, including null, becomes null, so
        // popularDados shows the empty message.
        if (taskID == 545)  {
            if(result instanceof CuroAprendereResponse) {
                response = (CuroAprendereResponse) result;
            } else {
                response = null;
            }
            popularDados();
        } else {
            super.postExecuteTask(result, taskID);
        }

        // Parar de atualizar o swipeRefresh
        stopSwipeRefresh();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        mBtnCursos.setOnClickListener(this);
        super.setViewEvent(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Passing 0 keeps the base URL with no course id.
            case R.id.bt_cursos:
                chamarAprendereWeb(0);
                break;
        }
        // Runs for every click, including bt_cursos, once the switch has finished.
        super.onClick(v);
    }
    /**
     * Povoando os dados
     */
    private void popularDados() {
        // A null response, a null entidade list or an empty list all clear the adapter, show "no
        // records" and hide the title. For example, a reply with entidade of size 0 takes this
        // branch.
        if (response == null || response.entidade == null || response.entidade.size() <= 0) {
            adapterCursos.setData(null);

            ((TextView) mMsgNot.findViewById(R.id.msg_not)).setText("NÃO ENCONTRAMOS NENHUM REGISTRO DE CURSOS.");

            mTitulo.setVisibility(View.GONE);
            mMsgNot.setVisibility(View.VISIBLE);
        } else {
            adapterCursos.setData(response.entidade);
            mTitulo.setVisibility(View.VISIBLE);
            mMsgNot.setVisibility(View.GONE);
        }
    }

    /**
     * Carregar os dados na tela
     */
    private void carregar() {
        getTaskService().addTask(new AprendereTask(this, 545, this.token));
    }

    /**
     * A non-positive acaoId leaves the URL unchanged, while acaoId 12 gives ".../cursos/12". The
     * URL and the screen title are handed to WebViewFragment through navigation.
     */
    private void chamarAprendereWeb(int acaoId) {
        String url = URL_APRENDERE;

        if(acaoId > 0) {
            url += acaoId;
        }

        Bundle args = new Bundle();
        args.putString(WebViewFragment.URL_WEBVIEW, url);
        args.putString(WebViewFragment.TITULO_WEBVIEW, getString(R.string.title_aprendere_novos_cursos));

        ((MainActivity)activity).navigatePage(R.id.action_navigation_aprendere_mais_cursos_to_navigation_aprendere_webview, args);
    }

    @Override
    public void onSelected(Object data, int position, int extra) {
        // A null item shows a toast; otherwise its acaoId selects the course page.
        CuroAprendereResponse.Entidade cuso = (CuroAprendereResponse.Entidade) data;
        if (cuso != null) {
            chamarAprendereWeb(cuso.acaoId);
        } else {
            activity.showLongToast("Não foi possível abrir o curso.");
        }
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }
}
