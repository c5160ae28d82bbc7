/*
 * Shows the properties the user has added in a refreshable list, where each entry opens its IPTU
 * payment screen or can be removed. loadData fetches the list with a TributosIPTUTask under code
 * 520 only when nothing is cached, and postExecuteTask stores the result in imoveis. That one list
 * is shared by the adapter, the empty-state toggle and the removal handler. onRefresh clears the
 * cache so the next load goes to the task service. Removal asks for confirmation, runs a separate
 * task with code 523 and the property id, and on a "200" answer drops the matching entry locally
 * instead of reloading.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iptu;

import android.content.DialogInterface;
import android.graphics.Typeface;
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
import br.org.galnonix.ici.appcuritiba.controller.client.response.ImovelResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoIPTUResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.tributosIPTU.TributosIPTUTask;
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

/*
TELA TRIBUTOS PRINCIPAL

Tela para exibir a lista de imóveis adicionados do usuário cadastrado, afim de ter acesso a lista
de parcelas de IPTU para cada Imóvel

Regras:

O usuário pode adicionar um imóvel a partir de uma dessas duas opções: Indicação Fiscal ou por Inscrição municipal;
 O usuário poderá excluir um imóvel após confirmar a exclusão pela sua Indicação Fiscal.
 */

public class TributosIPTUFragment extends BaseFragmentApp implements ImovelTributosAdapter.ImovelTributosIPTUAdapterListener {

    private static final String TAG = "CARD_TRIBUTOS_PRINCIPAL";

    @Override
    public String getTAG() {
        return TAG;
    }

    //Views
    private RecyclerView recycler;
    private ImovelTributosAdapter tributosAdapter;
    private List<TributoIPTUResponse> imoveis;
    private LinearLayout mViewTributos;
    private View msgNot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is itself the SwipeRefreshLayout; it is kept in the inherited
        // swipeRefresh field and returned as the fragment's view.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_tributos_iptu, container, false);
        return swipeRefresh;
    }

    @Override
    protected void getLayoutField(View view) {
        recycler = view.findViewById(R.id.expandableListTributos);
        msgNot = view.findViewById(R.id.template_sem_registro);
        mViewTributos= view.findViewById(R.id.view_tributos);
        //RETONAR BOTOES PRINCIPAIS DA NAVEGACAO
        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTitle(getString(R.string.title_iptu)+" "+ Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // The adapter is created once and survives view recreation, keeping its data, while the
        // RecyclerView is configured and re-attached every time.
        if (tributosAdapter == null) {
            tributosAdapter = new ImovelTributosAdapter(this);
        }
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(tributosAdapter);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.bt_add_imovel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The add button passes INDICACAO_FISCAL as tipo when moving to the options
                // screen.
                args.putInt("tipo",TributosIPTUAdicionarFragment.INDICACAO_FISCAL );
                ((MainActivity)activity).navigatePage(R.id.action_navigation_iptu_to_navigation_opcoes_adicionar_imovel, args);
            }
        });
    }

    @Override
    protected void setFragmentArguments(Bundle arg) {}

    @Override
    protected void loadData() {
        carregarImoveis(false);
    }

    public void carregarImoveis(boolean atualizar){
        // The first loadData, with imoveis null, queues task 520; a later loadData with a cached
        // list just redraws it and stops the refresh indicator without any request.
        if(imoveis == null || atualizar) {
            getTaskService().addTask(new TributosIPTUTask(this, 520));
        } else {
            carregarTributos();
            stopSwipeRefresh();
        }
    }

    @Override
    public void postExecuteTask(Object dados, int tarefa) {
        switch (tarefa){
            case 520:
                if(dados instanceof List){
                    // The cast is unchecked, so element types are not verified here; any non-List
                    // result, null included, becomes null and carregarTributos shows the empty
                    // message.
                    imoveis = (List<TributoIPTUResponse>)dados;
                } else{
                    imoveis = null;
                }
                carregarTributos();
                stopSwipeRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clearing the cache before loadData makes carregarImoveis request the list again.
        imoveis = null;
        loadData();
    }

    //remover um dos objetos da lisa e recarregar a lista exibindo-a
    private void removerObjetoDaListaImoveis(int posicao){
        // posicao is the current index of the removed item, or -1 when it is no longer in the list.
        if (posicao < 0) {
            return;
        }
        // After the removal, carregarTributos switches to the empty message if this was the last
        // property.
        imoveis.remove(posicao);
        tributosAdapter.setData(imoveis);
        carregarTributos();
    }

    private void carregarTributos(){
        // Null and empty lists are treated alike, and the adapter receives the list, possibly
        // null, either way.
        if (imoveis != null && imoveis.size() > 0){
            msgNot.setVisibility(View.GONE);
            mViewTributos.setVisibility(View.VISIBLE);
        } else {
            mViewTributos.setVisibility(View.GONE);
            msgNot.setVisibility(View.VISIBLE);
            TextView textView = msgNot.findViewById(R.id.msg_not);
            textView.setText("NENHUM IMÓVEL ADICIONADO");

        }
        tributosAdapter.setData(imoveis);
    }


    @Override
    public void onSelectTributo(TributoIPTUResponse tributo, int posicao) {
        Bundle args = new Bundle();
        // The property travels as a Gson JSON string under "tributo", so the receiving screen must
        // parse it back.
        args.putSerializable("tributo",new Gson().toJson(tributo));
        ((MainActivity)activity).navigatePage(R.id.action_navigation_iptu_to_navigation_iptu_gerar_boleto, args);
    }

    @Override
    public void onRemoverTributo(TributoIPTUResponse tributo, int posicao) {
        new CustomDialog.Builder(activity)
                .setTitle("Remover")
                .setMessage(Html.fromHtml("Deseja realmente remover o imóvel <br/>" + tributo.indicacaoFiscal + "?"))
                .setNegativeStyle(Typeface.NORMAL)
                .setPositiveButton("Confirmar",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A separate GeneralTaskService with an inline handler receives the 523
                        // result, so the fragment's own postExecuteTask never sees it.
                        GeneralTaskService service = new GeneralTaskService(activity);
                        service.addTask(new TributosIPTUTask(new TaskHandler() {

                            @Override
                            public void postExecuteTask(Object data, int typeTask) {

                                ImovelResponse resposta = (ImovelResponse)data;
                                // Success requires the code to equal "200" exactly, a stricter
                                // check than the add screen's contains. The index is looked up by
                                // id when the response arrives rather than trusting posicao, since
                                // the list can change, for example through a refresh, while the
                                // request runs.
                                if(resposta != null && "200".equals(resposta.codigo)){
                                    int atual = -1;
                                    for (int k = 0; imoveis != null && k < imoveis.size(); k++) {
                                        if (imoveis.get(k).id == tributo.id) {
                                            atual = k;
                                            break;
                                        }
                                    }
                                    removerObjetoDaListaImoveis(atual);
                                } else {
                                    // On failure or a null response the list stays untouched, and
                                    // the toast shows the server message or a default text.
                                    showLongToast(((resposta!=null && resposta.mensagem!= null) ? resposta.mensagem : "Não foi possível realizar a remoção. Tente novamente mais tarde."));
                                }
                                stopSwipeRefresh();
                            }

                            @Override
                            public void publishProgress(Object data, AbstractTask schedule) {

                            }
                        },523,tributo.id));
                    }
                })
                .setNegativeButton("Cancelar",null)
                .show();
    }
}
