package br.org.galnonix.ici.appcuritiba.ui.fragment.comunicados;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado.ComunicadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.notificacao.NotificacaoTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.ComunicadosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import com.google.gson.Gson;

import java.util.List;

/**
 * Lists notices; the list is reloaded on every resume and tapping an item opens the detail screen.
 */
public class ComunicadosFragment extends BaseFragmentApp implements ComunicadosAdapter.ComunicadoAdapterListener {
    public static final String TAG = "CARD_COMUNICADOS";

    private RecyclerView recyclerComunicado;
    private ComunicadosAdapter adapter;
    private View msgNot;

    private List<ComunicadosResponse> listarComunicados;

    @Override
    public String getTAG() {
        return TAG;
    }

    public static ComunicadosFragment newInstance() {
        ComunicadosFragment fragment = new ComunicadosFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void getLayoutField(View view) {
        recyclerComunicado = (RecyclerView) view.findViewById(R.id.recyclerComunicados);
        msgNot = view.findViewById(R.id.template_sem_registro);

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_cominicados));

        if (adapter == null) {
            adapter = new ComunicadosAdapter(this, this, activity);
        }
        recyclerComunicado.setLayoutManager(new LinearLayoutManager(activity));
        recyclerComunicado.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Action code 540 must match the case in postExecuteTask, otherwise the result falls
        // through to the base handler.
        getTaskService().addTask(new NotificacaoTask(this, 540, null));
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_comunicados, container, false);
    }

    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void postExecuteTask(Object obj, int i) {
        switch (i) {
            case 540:

                // Any non-list result counts as a failure: the list is cleared and a toast is
                // shown, while an empty list only shows the empty template.
                if (obj instanceof List) {
                    if (((List) obj).size() > 0) {
                        listarComunicados = (List<ComunicadosResponse>) obj;
                    } else {
                        listarComunicados = null;
                    }
                } else {
                    listarComunicados = null;
                    showLongToast("Não foi possível carregar as informações.");
                }

                // Runs on every outcome, so the empty-state view always reflects the latest
                // result.
                carregar();
                stopSwipeRefresh();

                break;

            default:
                super.postExecuteTask(obj, i);
                break;
        }
    }

    private void carregar() {
        // On the empty or failed path the adapter keeps its previous data; only the empty template
        // is shown over it.
        if (listarComunicados != null &&  listarComunicados.size() > 0 ) {
            adapter.setData(listarComunicados);
            msgNot.setVisibility(View.GONE);
        } else {
            msgNot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectComunicados(ComunicadosResponse itemComunicado, int posicao) {
        // Reads the flag from the fragment's own list by position, so the list and the adapter
        // must stay in the same order. The badge count is clamped at 0 so an unread tap never
        // drives it negative.
        if (!listarComunicados.get(posicao).lido) {
            ((MainActivity)activity).getInicioResponse().setNotificacoes(Math.max(((MainActivity)activity).getInicioResponse().getNotificacoes() - 1,0));
            ((MainActivity)activity).atualizarBadgeAlerta();
        }

        Bundle bundle = new Bundle();
        // The item goes across as a JSON string under "comunicado", the key
        // DetalhesComunicadoFragment reads back with Gson.
        bundle.putSerializable("comunicado", new Gson().toJson(itemComunicado));

        ((MainActivity) activity).navigatePage(R.id.action_navigation_notificacoes_to_navigation_notificacoes_detalhes, bundle);
    }

}
