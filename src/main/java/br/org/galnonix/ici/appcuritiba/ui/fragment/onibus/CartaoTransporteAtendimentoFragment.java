/*
 * Shows the service posts near the user's current location. Layout setup starts the activity's GPS
 * with this fragment as listener, and onGpsReady reads the coordinate, fetches the post list
 * through UrbsUtil, binds it to a fresh adapter and stops the refresh spinner. Pull-to-refresh
 * restarts the same GPS flow, and onStop stops GPS. The last coordinate is saved to instance state
 * as JSON and read back in getFragmentArgs.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CartaoOnibusAtendimentoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.urbs.CartaoTransporteAtendimentoResponse;
import br.org.galnonix.ici.icilibrary.controller.util.urbs.UrbsUtil;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.gson.Gson;

import java.util.List;

public class CartaoTransporteAtendimentoFragment extends BaseFragmentApp implements GpsUtil_V2.GpsReadyListener {
    public static final String TAG = "CARTAO_TRANSPORTE_ATENDIMENTO";
    private RecyclerView postos;

    private CartaoOnibusAtendimentoAdapter adapter;

    private EnderecoModel coord;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is the SwipeRefreshLayout itself, stored in the inherited swipeRefresh
        // field so stopSwipeRefresh in onGpsReady can end the spinner started by a pull.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_cartao_transporte_atendimento, container, false);
        return swipeRefresh;
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
    }

    @Override
    public void setFragmentArguments(Bundle args) {
    }

    @Override
    public void getLayoutField(View view) {
        postos = view.findViewById(R.id.postos);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            // Restores the coordinate written by onSaveInstanceState; the next onGpsReady
            // overwrites it with a fresh fix.
            this.coord = gson.fromJson(savedInstanceState.getString("coord"), EnderecoModel.class);
        }
        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        outState.putString("coord", gson.toJson(coord));
    }

    @Override
    public void setLayoutView(View view, Bundle args) {
        setTitle(getString(R.string.title_onibus_credito));

        ((MainActivity)activity).esconderBottomNavigationView();

        atualizarStatusBar(R.color.app_white);

        // The list stays empty until the GPS calls back into onGpsReady; nothing here loads data
        // synchronously.
        activity.getGpsUtil().startGPS(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with startGPS in setLayoutView and onRefresh so GPS updates do not keep arriving
        // while the fragment is stopped.
        activity.getGpsUtil().stopGPS();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onGpsReady() {
        coord = activity.getGpsUtil().getCoordenada();
        List<CartaoTransporteAtendimentoResponse> postosListResponse = UrbsUtil.getListaPostosAtendimento(activity, coord);

        // Every GPS fix builds a new adapter, so the previous list is replaced wholesale rather
        // than merged.
        adapter = new CartaoOnibusAtendimentoAdapter(this, postosListResponse);

        postos.setHasFixedSize(true);
        postos.setLayoutManager(new LinearLayoutManager(this.activity));
        postos.setAdapter(adapter);

        stopSwipeRefresh();
    }

    @Override
    public void setViewEvent(View view, Bundle args) {
        view.findViewById(R.id.menu_voltar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onRefresh() {
        // A refresh requests a new fix instead of reusing coord, so the list is rebuilt for the
        // current position.
        activity.getGpsUtil().startGPS(this);
    }

}
