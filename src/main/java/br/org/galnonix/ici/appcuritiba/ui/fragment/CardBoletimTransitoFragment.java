/*
 * Shows a main-screen card with the traffic bulletin for a location. onResume calls carregar,
 * which either sends the stored coordinates straight to a GestorTask or starts GPS and waits for
 * onGpsReady to store and send the reading. postExecuteTask keeps a BoletimResponse result and
 * redraws through estruturaLayout, or shows a toast for anything else. refreshCard drops the
 * stored location so the next load takes a new GPS reading. Clicks open the neighborhood screen or
 * the full bulletin list, and the adapter's onSelectBoletim opens the details of one event.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimEventosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.BoletimTransitoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

public class CardBoletimTransitoFragment extends BaseFragmentMainCardApp
        implements GpsUtil_V2.GpsReadyListener, BoletimTransitoAdapter.BoletimAdapterListener {

    /**
     * Returned by getTAG.
     */
    private static String TAG = "CARD_BOLETIM_TRANSITO";

    private TextView msgNot;
    private Button btTodosBoletim;
    private TextView txtEditarBairros;
    private LinearLayout layoutListaBoletim;

    private Button btBairros;
    private RecyclerView rvBoletim;
    private ImageView imgBoletim;
    private TextView txtInformacao;

    private BoletimTransitoAdapter adapter;
    /**
     * Location of the last load. Null, or blank latitude or longitude, makes carregar start GPS.
     * onGpsReady sets it, and newInstance and refreshCard clear it.
     */
    private EnderecoModel enderecoModel;
    /**
     * Last successful response. estruturaLayout reads it and hands it to the adapter.
     */
    private BoletimResponse boletim;

    /**
     * The stored location is used only when it exists and both Latitude and Longitude pass
     * Util.temValor. For example, a Latitude with a value and an empty Longitude falls through to
     * GPS, which later calls onGpsReady.
     */
    private void carregar() {
        if (enderecoModel != null && Util.temValor(enderecoModel.Latitude) && Util.temValor(enderecoModel.Longitude)) {
            carregarBoletim(enderecoModel);
            return;
        }

        activity.getGpsUtil().startGPS(this);
    }


    /**
     * A null model sends empty strings for both coordinates. Topic 596 is the same id that
     * postExecuteTask switches on to handle the result.
     */
    private void carregarBoletim(EnderecoModel enderecoModel) {
        String lat = "", longi = "";
        if (enderecoModel != null) {
            lat = enderecoModel.Latitude;
            longi = enderecoModel.Longitude;
        }
        getTaskService().addTask(new GestorTask(this, 596, lat, longi));
    }

    /**
     * Both fields start null, so the first resume goes through GPS.
     */
    public static CardBoletimTransitoFragment newInstance() {
        CardBoletimTransitoFragment fragment = new CardBoletimTransitoFragment();
        fragment.enderecoModel = null;
        fragment.boletim = null;
        fragment.setArguments();
        return fragment;
    }

    /**
     * Chooses one of three states. With no events, the list is hidden and the message is shown
     * with the no-location image. With events but no linked neighborhoods, the list, the message
     * and the with-location image are shown. With events and linked neighborhoods, only the list
     * is shown. It needs the views from getLayoutField and the adapter from setLayoutView, so it
     * runs only after the view is built.
     */
    public void estruturaLayout() {
        boolean temBoletins = false, possuiBairros = false;
        if (boletim != null && boletim.boletim != null && boletim.boletim.size() > 0) {
            temBoletins = true;
        }
        if (boletim != null && boletim.bairroVinculado) {
            possuiBairros = true;
        }

        // The image is made visible on every call because the third state hides it, and a later
        // call may need it again.
        imgBoletim.setVisibility(View.VISIBLE);

        if(temBoletins == false){
            layoutListaBoletim.setVisibility(View.GONE);
            txtInformacao.setText(((Response) boletim).mensagem);
            txtInformacao.setVisibility(View.VISIBLE);
            imgBoletim.setImageResource(R.drawable.bg_boletim_sem_localizacao);
        }else{
            layoutListaBoletim.setVisibility(View.VISIBLE);
            if(possuiBairros == false) {
                imgBoletim.setImageResource(R.drawable.bg_boletim_com_localizacao);
                txtInformacao.setText(((Response) boletim).mensagem);
                txtInformacao.setVisibility(View.VISIBLE);
            }else{
                txtInformacao.setVisibility(View.GONE);
                imgBoletim.setVisibility(View.GONE);
            }
        }

        // Linked neighborhoods show the edit link and the all-bulletins button. Without them only
        // the neighborhoods button is shown.
        txtEditarBairros.setVisibility(possuiBairros ? View.VISIBLE : View.GONE);
        btBairros.setVisibility(possuiBairros ? View.GONE : View.VISIBLE);
        btTodosBoletim.setVisibility(possuiBairros ? View.VISIBLE : View.GONE);

        rvBoletim.setAdapter(adapter);
        adapter.setData(boletim);
    }

    @Override
    protected void getLayoutField(View rootView) {
        btBairros = rootView.findViewById(R.id.bt_bairros);
        btTodosBoletim = rootView.findViewById(R.id.bt_todos_boletim);
        rvBoletim = rootView.findViewById(R.id.rv_boletim);
        txtEditarBairros = rootView.findViewById(R.id.txt_editar_bairros);
        layoutListaBoletim = rootView.findViewById(R.id.layout_boletim_lista);
        msgNot = rootView.findViewById(R.id.msg_not);
        txtInformacao = rootView.findViewById(R.id.txt_informacao);
        imgBoletim = rootView.findViewById(R.id.img_boletim);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {
    }

    /**
     * Both the neighborhoods button and the edit link open the same screen. Unknown ids return
     * after super.onClick without replacing anything.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        final BaseFragmentMainCardApp fragment;
        switch (viewId) {
            case R.id.bt_bairros:
            case R.id.txt_editar_bairros:
                fragment = BoletimBairrosFragment.newInstance();
                break;
            case R.id.bt_todos_boletim:
                fragment = BoletimTransitoFragment.newInstance();
                break;
            default:
                return;
        }
        activity.replaceFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a SwipeRefreshLayout for this cast to succeed. It is kept in
        // swipeRefresh, the view that stopSwipeRefresh in postExecuteTask acts on.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_card_boletim_transito, container, false);
        return swipeRefresh;
    }

    @Override
    public void onGpsReady() {
        // The reading is stored so that later resumes reuse it and do not start GPS again.
        EnderecoModel coordenada = activity.getGpsUtil().getCoordenada();
        enderecoModel = coordenada;
        carregarBoletim(coordenada);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        // Every resume reloads. With a stored location, this only repeats the request.
        super.onResume();
        carregar();
    }

    @Override
    public void onSelectBoletim(BoletimEventosResponse boletim) {
        final DetalhesBoletimFragment fragment = DetalhesBoletimFragment.newInstance(boletim);
        activity.replaceFragment(fragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // GPS is stopped whenever the card stops, including when it is still waiting for a first
        // reading.
        activity.getGpsUtil().stopGPS();
    }

    @Override
    public void postExecuteTask(Object o, int topicId) {

        switch (topicId) {
            case 596:
                if (o != null && o instanceof BoletimResponse) {
                    boletim = (BoletimResponse) o;
                    estruturaLayout();
                } else {
                    // A String result is shown as it is. Null or any other type gets the default
                    // message.
                    final String msg = (o != null && o instanceof String) ? String.valueOf(o) : "Não foi possível carregar as informações.";
                    showLongToast(msg);
                }
                break;
        }
        // Runs for every topic, so the refresh spinner and the modal end even on failure.
        stopSwipeRefresh();
        activity.removeModal();
    }

    @Override
    public void refreshCard() {
        // Clearing the location makes carregar always go through GPS.
        enderecoModel = null;
        carregar();
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // The adapter is created once and kept when the view is rebuilt. This fragment is passed
        // as its listener, so taps on an event reach onSelectBoletim.
        if (adapter == null) {
            adapter = new BoletimTransitoAdapter(this);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvBoletim.setLayoutManager(linearLayoutManager);
        rvBoletim.setHasFixedSize(true);
    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {
        btBairros.setOnClickListener(this);
        btTodosBoletim.setOnClickListener(this);
        txtEditarBairros.setOnClickListener(this);
    }
}
