/*
 * Lists the user's municipal registrations for ISS and lets them be opened or removed. loadData
 * calls carregarDados, which either reuses the cached tributos list or queues task 601; its result
 * reaches postExecuteTask, which stores the list and calls carregarTributos to switch between the
 * list and an empty-state view. Pull-to-refresh clears the cache so the next load fetches again.
 * Selecting an item sends it as JSON to the payment-slip screen, and removal asks for confirmation
 * before running task 603 with its own handler, then drops the item from the local list.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iss;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.ImpostoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoISSResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.tributosISS.TributosISSTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.ImovelTributosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class TributosISSFragment extends BaseFragmentApp implements ImovelTributosAdapter.ImovelTributosISSAdapterListener {

    private static final String TAG = "CARD_ISS";

    private RecyclerView recycler;
    /**
     * tributos also acts as a cache: null means carregarDados must fetch, while any non-null list,
     * even an empty one, is reused.
     */
    private List<ImpostoResponse> tributos;
    private ImovelTributosAdapter adapter;
    private View msgNot;
    private LinearLayout mViewTributos;

    @Override
    public String getTAG() {
        return TAG;
    }

    public TributosISSFragment() {
        // Required empty public constructor
    }

    public static TributosISSFragment newInstance() {
        TributosISSFragment fragment = new TributosISSFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is itself the SwipeRefreshLayout; the cast throws ClassCastException
        // if the layout's root is any other view type.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_tributos_iss, container, false);
        return swipeRefresh;
    }

    @Override
    protected void getLayoutField(View rootView) {
        recycler = rootView.findViewById( R.id.expandableListTributos );
        msgNot = rootView.findViewById(R.id.template_sem_registro);
        mViewTributos = rootView.findViewById(R.id.view_tributos);

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTitle(getString(R.string.title_iss) + " " + Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {}

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // The adapter is created only once, so a re-created view attaches the same adapter and its
        // data to the new RecyclerView.
        if(adapter == null){
            adapter = new ImovelTributosAdapter(this);
        }

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager( new LinearLayoutManager(activity) );
        recycler.setAdapter(adapter);
    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.bt_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).navigatePage(R.id.action_navigation_iss_to_navigation_iss_opcoes_adicionar_empresas, null);
            }
        });
    }

    @Override
    protected void loadData() { carregarDados(); }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Clearing tributos before loadData makes carregarDados take its fetch branch rather than
        // its cached one.
        tributos = null;
        loadData();
    }

    @Override
    public void postExecuteTask(Object result, int idTask) {
        switch (idTask) {
            case 601:
                // When the result is not a TributoISSResponse, including null, tributos keeps its
                // earlier value, but the views are still redrawn and the refresh indicator
                // stopped.
                if (result instanceof TributoISSResponse) {
                    TributoISSResponse tributoISSResponse = (TributoISSResponse) result;
                    if (tributoISSResponse.inscricoesMunicipais != null) {
                        tributos = tributoISSResponse.inscricoesMunicipais;
                    }else{
                        tributos = null;
                    }
                }
                carregarTributos();
                stopSwipeRefresh();
                break;
        }
    }

    @Override
    public void onSelectTributo(ImpostoResponse tributo, int index) {
        Bundle extras = new Bundle();
        // The item is passed as a JSON string under "tributo", so the receiving screen has to read
        // it as a String and parse it back.
        extras.putSerializable("tributo", new Gson().toJson(tributo));

        ((MainActivity) activity).navigatePage(R.id.action_navigation_iss_to_navigation_iss_gerar_boleto, extras);
    }
    @Override
    public void onRemoverTributo(final ImpostoResponse impostoResponse, final int posicao) {

        new CustomDialog.Builder(activity)
                .setTitle("Remover")
                .setMessage(Html.fromHtml("Deseja realmente remover a inscrição municipal <br/>" + impostoResponse.getInscricaoMunicipalFormatada() + "?"))
                .setNegativeStyle(0)
                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal runs on a separate GeneralTaskService with an anonymous
                        // handler, so its result never reaches this fragment's postExecuteTask; id
                        // 603 and the item's id go to the task.
                        new GeneralTaskService(activity).addTask(new TributosISSTask(new TaskHandler() {
                            @Override
                            public void postExecuteTask(Object result, int idTask) {
                                TributoISSResponse tributoISSSResponse = (TributoISSResponse) result;

                                // A null response and an unsuccessful one are both reported by
                                // toast, with the server message preferred when present.
                                if (tributoISSSResponse == null || !tributoISSSResponse.sucesso) {
                                    showLongToast(tributoISSSResponse != null && tributoISSSResponse.mensagem != null ? tributoISSSResponse.mensagem : "Não foi possível realizar a remoção. Tente novamente mais tarde.");
                                } else {
                                    // The index is looked up again by id in the current list
                                    // instead of using posicao, so it matches the list as it is
                                    // when the response arrives; it stays -1 when the item is not
                                    // found.
                                    int atual = -1;
                                    for (int k = 0; tributos != null && k < tributos.size(); k++) {
                                        if (tributos.get(k).id == impostoResponse.id) {
                                            atual = k;
                                            break;
                                        }
                                    }
                                    removerObjetoDaListaImoveis(atual);
                                }

                                stopSwipeRefresh();
                            }

                            @Override
                            public void publishProgress(Object result, AbstractTask task) {}
                        }, 603, Integer.valueOf(impostoResponse.id)));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void removerObjetoDaListaImoveis(int posicao) {
        // posicao is the current index of the removed item, or -1 when it is no longer in the list.
        if (posicao < 0) {
            return;
        }
        tributos.remove(posicao);
        adapter.setDataImposto(tributos);
        carregarTributos();
    }
    private void carregarTributos() {
        // A non-empty list shows the list view; null or empty shows the empty-state view with its
        // text set to the no-company message.
        if(tributos != null && tributos.size() > 0){
            msgNot.setVisibility(View.GONE);
            mViewTributos.setVisibility(View.VISIBLE);
        }else{
            mViewTributos.setVisibility(View.GONE);
            msgNot.setVisibility(View.VISIBLE);
            ((TextView)msgNot.findViewById(R.id.msg_not)).setText("NENHUMA EMPRESA ADICIONADA");
        }
        adapter.setDataImposto(tributos);
    }
    public void carregarDados() {
        // Only a null cache triggers task 601; otherwise the cached list is drawn and the refresh
        // indicator stopped straight away.
        if(tributos == null){
            getTaskService().addTask(new TributosISSTask(this, 601));
        }else{
            carregarTributos();
            stopSwipeRefresh();
        }
    }
}
