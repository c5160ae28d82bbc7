/*
 * Lists the transport cards tied to the logged-in user's CPF and offers buttons for buying credit,
 * finding service posts and opening the external card site. loadData calls BuscaCartoesCpf, which
 * either reuses the cached cartoeslist or queues a CartaoTransporteTask with id 1016;
 * postExecuteTask routes that result to CarregarListaCartoes, which fills the adapter or shows a
 * message. The showToolbar argument decides whether buttons navigate directly through MainActivity
 * or delegate to a CartaoOnibusAdapterListener, normally the parent fragment. The card list is
 * kept across recreation as JSON in the instance state.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesCpfResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.CartaoTransporteTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CartaoOnibusAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CartaoTransporteFragment extends BaseFragmentApp{
    public static final String TAG = "CARTAO_TRANSPORTE";
    /**
     * Opened in an external viewer by the credito_cartao_urbs button.
     */
    public static final String siteUrbs = "https://sbe.curitiba.pr.gov.br/sbe-web/login/login.html";
    /**
     * Cached result of the CPF lookup; while it is non-empty BuscaCartoesCpf shows it without
     * queuing a new task.
     */
    private List<CartoesCpfResponse> cartoeslist;




	private CartaoOnibusAdapter adapter;
    private CartaoOnibusAdapterListener listener;
    private View mViewMensagemCartao;
	
	private RecyclerView recycler;

    private RelativeLayout toolbar;

    /**
     * True shows the toolbar and makes button clicks navigate directly through MainActivity; false
     * hides it and hands clicks to listener.
     */
    private boolean showToolbar = false;

    /**
     * The listener is held in a field, not in the arguments, so a fragment recreated by the system
     * comes back with listener null; it is then taken from the parent fragment, which implements
     * the interface.
     */
    public static CartaoTransporteFragment newInstance(CartaoOnibusAdapterListener listener) {
        CartaoTransporteFragment fragment = new CartaoTransporteFragment();
        fragment.listener = listener;
        fragment.setArguments();
        return fragment;
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        Log.i("args", args.toString());
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cartao_transporte, container, false);
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        // Reads the flag from the bundle just set; a missing key yields false.
        showToolbar = getArguments().getBoolean("showToolbar");
    }

    @Override
    public void getLayoutField(View view) {
        recycler = view.findViewById(R.id.recyclerCartao);
        mViewMensagemCartao = view.findViewById(R.id.view_mensagem_cartao);
        toolbar = view.findViewById(R.id.toolbar);

        setTitle(R.string.title_cartao_transporte);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);

        if (savedInstanceState != null) {
            // The TypeToken carries the generic element type so Gson rebuilds CartoesCpfResponse
            // objects instead of generic maps.
            cartoeslist = new Gson().fromJson(savedInstanceState.getString("cartoeslist"), new TypeToken<List<CartoesCpfResponse>>() {
            }.getType());

        }

        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        outState.putString("cartoeslist", gson.toJson(cartoeslist));
    }

    @Override
    public void setLayoutView(View view, Bundle args) {
        // After system recreation listener is null because it lived only in a field; the parent
        // fragment is used when it implements the interface.
        if (listener == null && getParentFragment() instanceof CartaoOnibusAdapterListener)
            listener = (CartaoOnibusAdapterListener) getParentFragment();
        // The adapter survives view recreation, so data already passed to it is kept.
        if (adapter == null) {
            adapter = new CartaoOnibusAdapter(listener, activity,showToolbar);
        }
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);

        toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setViewEvent(View view, Bundle args) {
        view.findViewById(R.id.credito_cartao).setOnClickListener(this);
        view.findViewById(R.id.postos_atendimento).setOnClickListener(this);
        view.findViewById(R.id.credito_cartao_urbs).setOnClickListener(this);
    }

    @Override
    protected void loadData() {

        BuscaCartoesCpf();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credito_cartao:
                // With the toolbar shown this screen navigates on its own; otherwise the host
                // decides through listener.
                if(showToolbar)
                    ((MainActivity)activity).navigatePage(R.id.action_navigation_to_cartao_transporte_aplicativos,null);//direto
                else
                    listener.onSelectAplicativo();
                break;
            case R.id.credito_cartao_urbs:
                Intent openSBE = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrbs));
                activity.startActivity(openSBE);
                break;
            case R.id.postos_atendimento:
                if(showToolbar)
                    ((MainActivity)activity).navigatePage(R.id.action_navigation_to_navigation_cartao_transporte_postos,null);//direto
                else
                    listener.onSelectPostos();
                break;
            default:
                super.onClick(v);
        }
    }


    @Override
    public void postExecuteTask(Object result, int tipoConexao) {
        switch (tipoConexao) {
            case 1016:
                // instanceof Object is true for every non-null result, so only a null result
                // reaches the unavailable-service branch; a non-null result is cast straight to
                // the card list.
                if (result instanceof Object) {
                    cartoeslist = (List<CartoesCpfResponse>) result;
                    CarregarListaCartoes(false);
                }
                else
                    CarregarListaCartoes(true);
                break;
        }
    }

    private void CarregarListaCartoes(boolean erros) {
        // Non-empty list fills the adapter and hides the message; a null or empty list shows
        // "unavailable" when erros is true and "no card linked" when false.
        if (cartoeslist != null && cartoeslist.size() > 0) {
            adapter.setData(cartoeslist);
            mViewMensagemCartao.setVisibility(View.GONE);
        } else {
            if(erros) {
                ((TextView) mViewMensagemCartao.findViewById(R.id.txt_mensagem_cartao))
                        .setText("Serviço de consulta do Cartão Transporte Indisponível no momento.");
            } else {
                ((TextView) mViewMensagemCartao.findViewById(R.id.txt_mensagem_cartao))
                        .setText("Nenhum cartão vinculado ao CPF de cadastro.");
            }
            mViewMensagemCartao.setVisibility(View.VISIBLE);
        }
    }

    public void BuscaCartoesCpf(){
        // Only a non-empty cache skips the request; an empty list triggers a new lookup on every
        // load.
        if (cartoeslist != null && cartoeslist.size() > 0) {
            CarregarListaCartoes(false);
        }else{
            // Id 1016 must match the case in postExecuteTask; the user's documento is passed
            // through Util.unmask before being sent.
            getTaskService().addTask(new CartaoTransporteTask(this, 1016, "", Util.unmask(AppCuritiba.usuario.documento)));
        }
    }

    /**
     * Implemented by the host to handle the posts button, card selection in the adapter and the
     * app-credit button when the toolbar is hidden.
     */
    public interface CartaoOnibusAdapterListener {
        void onSelectPostos();
        void onSelectCartao(CartoesCpfResponse cartao, int posicao);
        void onSelectAplicativo();
    }

}
