/*
 * Hosts the bus section as three ViewPager2 pages with swiping disabled: routes at 0, lines at 1
 * and transport cards at 2, each chosen by its tab view. It is the listener for all three page
 * fragments and turns their callbacks into NavController navigations. A chosen line or card is
 * passed on as a Gson JSON string in the navigation bundle. On load it checks in the background
 * whether any bus lines are stored and queues a LinhaOnibusTask when none are.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager2.widget.ViewPager2;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesCpfResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.LinhaOnibusAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.ViewPager2Adapter;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.gson.Gson;

import java.util.List;

public class OnibusFragment extends BaseFragmentApp implements CartaoTransporteFragment.CartaoOnibusAdapterListener, LinhaOnibusAdapter.LinhaOnibusAdapterListener, RotasOnibusFragment.RotasOnibusListener {
    private final String TAG_ONIBUS = "TAG_ONIBUS";
    private ViewPager2Adapter adapter;
    private ViewPager2 viewPager;
    private NavController navController;
    private View mAbaCartaoTrasporte, mAbaHorarios, mAbaRotas;
    private CartaoTransporteFragment cartaoTransporteFragment;
    private RotasOnibusFragment rotasOnibusFragment;
    private LinhaOnibusFragment linhaOnibusFragment;
    public List<Rotas> listaRotas;
    public int currentRotaID = -1;
    private boolean atualizarMapa;

    public OnibusFragment() {
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
    }

    @Override
    public String getTAG() {
        return TAG_ONIBUS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onibus, container, false);
    }

    @Override
    protected void getLayoutField(View view) {
        navController = Navigation.findNavController(activity, R.id.fragment_onibus_general);
        mAbaCartaoTrasporte = view.findViewById(R.id.tab_cartao_transporte);
        mAbaHorarios = view.findViewById(R.id.tab_horarios);
        mAbaRotas = view.findViewById(R.id.tab_rotas);
        viewPager = view.findViewById(R.id.fragment_onibus_general);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_onibus));
        ((MainActivity) activity).esconderBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);
        viewPager.setAdapter(createCardAdapter());
        viewPager.setUserInputEnabled(false);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        mAbaCartaoTrasporte.setOnClickListener(this);
        mAbaHorarios.setOnClickListener(this);
        mAbaRotas.setOnClickListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                inativar();
                switch (position) {
                    case 0:
                        mAbaRotas.setActivated(true);
                        break;
                    case 1:
                        mAbaHorarios.setActivated(true);
                        break;
                    case 2:
                        mAbaCartaoTrasporte.setActivated(true);
                        break;
                }
                super.onPageSelected(position);
            }
        });
    }

    /**
     * Each tab maps to its page index from createCardAdapter. The base onClick then runs for every
     * view, tabs included.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_cartao_transporte:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_horarios:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_rotas:
                viewPager.setCurrentItem(0);
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void loadData() {
        // The count runs on AsyncTask's shared background executor. When it is zero or less, a
        // LinhaOnibusTask with code 1920 is queued, the same code LinhaOnibusFragment uses. An
        // exception from the count or the queueing is only printed.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LinhaOnibus.getCountLinhas() <= 0) {
                        getTaskService().addTask(new LinhaOnibusTask(OnibusFragment.this, 1920));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSelectCartao(CartoesCpfResponse cartao, int quantidadeCartoes) {
        Bundle b = new Bundle();
        // The card is turned into a JSON string and stored under "cartao" through putSerializable.
        b.putSerializable("cartao", new Gson().toJson(cartao));
        navController.navigate(R.id.action_navigation_transporte_to_navigation_cartao_transporte_saldo, b);
    }

    @Override
    public void onSelectAplicativo() {
        navController.navigate(R.id.action_navigation_transporte_to_navigation_cartao_transporte_aplicativos, null);
    }

    @Override
    public void onSelectPostos() {
        navController.navigate(R.id.action_navigation_transporte_to_navigation_cartao_transporte_postos, null);
    }

    @Override
    public void onSelectLinha(LinhaOnibus linhaOnibus) {
        // Hides any open keyboard, such as the one from the line search. The bundle holds only
        // "linhaOnibus", so OnibusDetalhesFragment opens on its default page 0, the timetables.
        hideKeyboard(null);
        Bundle b = new Bundle();
        b.putString("linhaOnibus", new Gson().toJson(linhaOnibus));
        navController.navigate(R.id.action_navigation_transporte_to_navigation_onibus_detalhes, b);
    }

    @Override
    public void onNavigationOnibusPorximo(EnderecoModel endereco) {
        navController.navigate(R.id.action_navigation_transporte_to_navigation_ponto_onibus_proximo, null);
    }

    /**
     * Each page receives this fragment as its listener. If LinhaOnibusFragment is recreated
     * without its listener, it falls back to its parent fragment when that implements
     * LinhaOnibusAdapterListener, as this class does.
     */
    private ViewPager2Adapter createCardAdapter() {
        adapter = new ViewPager2Adapter(this);
        rotasOnibusFragment = RotasOnibusFragment.newInstance(this);
        linhaOnibusFragment = LinhaOnibusFragment.newInstance(this);
        cartaoTransporteFragment = CartaoTransporteFragment.newInstance(this);
        adapter.addFragments(rotasOnibusFragment);
        adapter.addFragments(linhaOnibusFragment);
        adapter.addFragments(cartaoTransporteFragment);
        return adapter;
    }

    @Override
    public void onStop() {
        super.onStop();
        atualizarMapa = true;
        rotasOnibusFragment.onStop();
        linhaOnibusFragment.onStop();
        cartaoTransporteFragment.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        atualizarMapa = true;
        rotasOnibusFragment.onDestroy();
        linhaOnibusFragment.onDestroy();
        cartaoTransporteFragment.onDestroy();
    }

    /**
     * Clears all three tabs; the page callback calls this before activating the tab for the new
     * position.
     */
    public void inativar() {
        mAbaRotas.setActivated(false);
        mAbaHorarios.setActivated(false);
        mAbaCartaoTrasporte.setActivated(false);
    }
}
