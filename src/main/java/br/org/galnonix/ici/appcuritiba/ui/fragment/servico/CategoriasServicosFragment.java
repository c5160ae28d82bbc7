/*
 * Shows the service categories in a three-column grid that can be refreshed by swiping and
 * filtered from a search box. loadData, onRefresh and the keyboard search all go through doFiltro,
 * which queues a CategoriaTask carrying the shared CategoriaRequest filter. postExecuteTask
 * receives the list back, fills the adapter, toggles the empty-results message and, for non-paged
 * requests, saves the list to a file. Picking a category passes it as JSON to the services screen.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.servico;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.categoria.CategoriaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.categoria.CategoriaTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CategoriaServicoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.List;

public class CategoriasServicosFragment extends BaseFragmentApp implements CategoriaServicoAdapter.CategoriaAdapterListener, TextView.OnEditorActionListener {

    //TAG
    public final static String TAG = "CATEGORIAS_SERVICOS";

    // valores de mensagem de tarefa
    private static final int TASK_CATEGORIAS_SERVICOS = 501;

    private final static int COLUMNS = 3;

    //Data
    private RecyclerView recycler;
    /**
     * Empty-results template, shown when the task returns an empty list or anything that is not a
     * List.
     */
    private View msgNot;
    /**
     * Survives view recreation: setLayoutView creates it only when null, so the same adapter and
     * its data are reattached to each new RecyclerView.
     */
    private CategoriaServicoAdapter adapter;

    //Filtro
    private CategoriaRequest pesquisa;

    public static CategoriasServicosFragment newInstance() {
        CategoriasServicosFragment fragment = new CategoriasServicosFragment();

        // No bundle values are needed here, since setFragmentArguments writes nothing for this
        // screen.
        fragment.setArguments();
        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is the SwipeRefreshLayout itself, kept in the inherited swipeRefresh
        // field.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_categorias_servicos, container, false);

        //Filtro
        pesquisa = new CategoriaRequest();
        // pesquisa was just replaced with a fresh CategoriaRequest, so search text typed before
        // the view was destroyed is not carried into the next load.
        return swipeRefresh;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        return super.getFragmentArgs(args);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * Must run before setLayoutView and postExecuteTask, which use recycler and msgNot; the cast
     * requires the host activity to be MainActivity.
     */
    @Override
    protected void getLayoutField(View view) {
        //Layouts
        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        msgNot = view.findViewById(R.id.template_sem_registro);
        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_services));

        // todo o prework necessario acontece aqui, como criar listas, setar adapters, etc
        if(adapter==null) {
            adapter = new CategoriaServicoAdapter(this);
        }

        //Layouts
        mTxtPesquisa = (EditText) view.findViewById(R.id.pesquisa_servico);

        //Recycler
        recycler.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
        recycler.setAdapter(adapter);
    }

    /**
     * Relies on setLayoutView having already assigned the inherited mTxtPesquisa field.
     */
    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        //Pesquisa ao confirmar no teclado
        mTxtPesquisa.setOnEditorActionListener(this);
    }

    @Override
    protected void loadData() {
        doFiltro();
    }

    //Swipe to Refresh
    @Override
    public void onRefresh() {
        // Calls Util.setPath with this fragment's TAG, then reloads with the current filter, so a
        // refresh repeats any search text stored in pesquisa.
        Util.setPath(Util.getFile(2,TAG),2,true);

        //Atualiza o View de categorias
        doFiltro();
    }

    /**
     * Only queues the request; the result arrives later in postExecuteTask under
     * TASK_CATEGORIAS_SERVICOS.
     */
    public void doFiltro() {
        //Atualiza o View de categorias
        getTaskService().addTask(new CategoriaTask(this, TASK_CATEGORIAS_SERVICOS, pesquisa));
    }

    @Override
    public void postExecuteTask(Object resultObject, int requestCode) {
        switch (requestCode) {
            case TASK_CATEGORIAS_SERVICOS:
                if (resultObject != null && resultObject instanceof List) {
                    //noinspection unchecked
                    List<CategoriaResponse> listResposta = (List<CategoriaResponse>)resultObject;
                    // Example: a request with Pagina empty writes categorias.list, while a request
                    // with Pagina set still updates the grid but leaves the file untouched.
                    if (!Util.temValor((pesquisa.Pagina)))  //Não grava arquivo se for paginação
                        Util.saveArgumentsToFile(TAG, "categorias.list", listResposta);

                    //Esconde a mensagem de não existencia de resultados
                    if (listResposta.size() > 0) {
                        msgNot.setVisibility(View.GONE);
                    } else {
                        // An empty list still reaches the adapter below, so earlier items are
                        // replaced by none.
                        msgNot.setVisibility(View.VISIBLE);
                    }

                    //Carrega os resultados
                    adapter.setData(listResposta);
                }
                // Se não houveram resultados
                else {
                    msgNot.setVisibility(View.VISIBLE);
                    // An unexpected result clears the grid as well as showing the message.
                    adapter.setData(null);
                }
                // Runs for both outcomes so the refresh indicator stops even when loading fails.
                stopSwipeRefresh();
                break;
        }
    }

    @Override
    public void onSelectCategoria(CategoriaResponse categoria) {
        Bundle args = new Bundle();
        // ServicoFragment reads this key back with Gson as a CategoriaResponse; the value is a
        // JSON string stored through putSerializable.
        args.putSerializable("categoria", new Gson().toJson(categoria));
        ((MainActivity) activity).navigatePage(R.id.action_navigation_categorias_servicos_to_navigation_servicos, args);
    }

    //Pesquisar
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action runs a query; returning true consumes it, while other
        // actions return false and keep their default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text is kept in the shared filter, so later refreshes repeat this search.
            pesquisa.Pesquisa=v.getText().toString();
            doFiltro();
            return true;
        }
        return false;
    }

}
