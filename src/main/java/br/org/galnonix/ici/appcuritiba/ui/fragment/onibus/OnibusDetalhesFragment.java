/*
 * Shows one bus line's details on two pages: timetables at position 0 and the itinerary at
 * position 1. Swiping is disabled, so only the tab views change pages. The line arrives as a Gson
 * JSON string in the arguments, along with an optional starting page. The line's category sets the
 * colour of the header background and the status bar, and its id and name form the title. Stop and
 * destroy events are passed on to both page fragments built in createCardAdapter.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.ViewPager2Adapter;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class OnibusDetalhesFragment extends BaseFragmentApp {
    private final String TAG_ONIBUS = "TAG_ONIBUS";
    private ViewPager2Adapter adapter;
    private ViewPager2 viewPager;
    private View mViewLayout, mAbaItinerarios, mAbaHorarios;
    protected LinhaOnibus linhaOnibus;
    private ItinerarioOnibusFragment fragmentItinerario;
    private HorarioOnibusDetalheFragment fragmentHorarios;
    private int pagina = 0;

    public OnibusDetalhesFragment() {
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
        Gson gson = new Gson();
        // The arguments must carry the JSON under "linhaOnibus", as OnibusFragment.onSelectLinha
        // writes it. pagina defaults to 0, which opens on the timetables.
        linhaOnibus = gson.fromJson(getArguments().getString("linhaOnibus"), LinhaOnibus.class);
        pagina = getArguments().getInt("pagina", 0);

        return inflater.inflate(R.layout.fragment_onibus_detalhes, container, false);
    }

    @Override
    protected void getLayoutField(View view) {
        mAbaItinerarios = view.findViewById(R.id.tab_itinerarios);
        mAbaHorarios = view.findViewById(R.id.tab_horarios);
        viewPager = view.findViewById(R.id.fragment_onibus_general);
        mViewLayout = view.findViewById(R.id.layout_detalhes);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        int cor = linhaOnibus.getResourceCorLinha(linhaOnibus.categoria);
        setIconeBar(R.drawable.ic_seta_voltar);
        ((MainActivity) activity).esconderBottomNavigationView();

        setTitle(linhaOnibus.id + " - " + linhaOnibus.nome);
        setTextColorTitle(Color.WHITE);
        mViewLayout.setBackgroundColor(Util.getColor(cor));
        atualizarStatusBar(cor);
        viewPager.setAdapter(createCardAdapter());
        viewPager.setUserInputEnabled(false);
        // The move to the itinerary page is posted to the pager's queue so it runs after the
        // current pass, once the adapter set just above is in place.
        if (pagina == 1) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        mAbaItinerarios.setOnClickListener(this);
        mAbaHorarios.setOnClickListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Clears both tabs through inativar, then activates the one for the new page: position
            // 0 is the timetables tab and 1 is the itinerary tab.
            @Override
            public void onPageSelected(int position) {
                inativar();
                switch (position) {
                    case 0:
                        mAbaHorarios.setActivated(true);
                        break;
                    case 1:
                        mAbaItinerarios.setActivated(true);
                        break;
                }
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_itinerarios:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_horarios:
                // Stops the itinerary's bus search with false before switching to the timetables
                // page.
                fragmentItinerario.stopBuscaOnibus(false);
                viewPager.setCurrentItem(0);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentItinerario.onStop();
        fragmentHorarios.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentItinerario.onDestroy();
        fragmentHorarios.onDestroy();
    }

    private ViewPager2Adapter createCardAdapter() {
        adapter = new ViewPager2Adapter(this);
        // Page positions follow insertion order: timetables first (0), then itinerary (1),
        // matching the tab handling above. The itinerary starts from the current GPS coordinate.
        fragmentItinerario = ItinerarioOnibusFragment.newInstance(activity.getGpsUtil().getCoordenada(), linhaOnibus, null, 0);
        fragmentHorarios = HorarioOnibusDetalheFragment.newInstance(linhaOnibus, 0);
        adapter.addFragments(fragmentHorarios);
        adapter.addFragments(fragmentItinerario);
        return adapter;
    }

    public void inativar() {
        mAbaItinerarios.setActivated(false);
        mAbaHorarios.setActivated(false);
    }
}
