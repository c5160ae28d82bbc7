/*
 * Hosts a screen made of two pages in a ViewPager2: the book shelf fragment at position 0 and
 * CuritibaLeMapaLivrosFragment at position 1. Swiping is turned off, so pages change only through
 * the two tab views, whose clicks set the current item. The page change callback clears both tabs
 * and then activates the one matching the new position, so the highlight follows the pager. The
 * fragment also passes itself to the shelf page, whose banner calls abrirMinhaEstante, and
 * forwards onStop and onDestroy to the two child instances it creates.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.ViewPager2Adapter;

public class CuritibaLeFragment extends BaseFragmentApp {

    private View mAbaEstante, mAbaCasasLeitura;
    private ViewPager2 viewPager;
    private ViewPager2Adapter adapter;
    private CuritibaLeEstanteDeLivrosFragment curitibaLeEstanteDeLivrosFragment;
    private CuritibaLeMapaLivrosFragment curitibaLeMapaLivrosFragment;

    private final String TAG = "TAG_CURITIBA_LE";

    public CuritibaLeFragment() {
        // Required empty public constructor
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curitiba_le, container, false);
    }

    @Override
    protected void getLayoutField(View contentView) {
        mAbaEstante = contentView.findViewById(R.id.tab_estante_livros);
        mAbaCasasLeitura = contentView.findViewById(R.id.tab_casas_leitura);
        viewPager = (ViewPager2) contentView.findViewById(R.id.view_peger);
    }


    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // Sets up the bar with white title text, a back arrow icon and the screen title, then
        // shows the bottom navigation of MainActivity.
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_curitiba_le));

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);
        viewPager.setAdapter(createCardAdapter());
        // With user input disabled on the pager, the tabs are the only way to move between pages.
        viewPager.setUserInputEnabled(false);
    }

    @Override
    protected void setViewEvent(View contentView, Bundle savedInstanceState) {
        super.setViewEvent(contentView, savedInstanceState);
        mAbaEstante.setOnClickListener(this);
        mAbaCasasLeitura.setOnClickListener(this);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Clearing both tabs first leaves at most one active. A position other than 0 or 1
                // would leave both off.
                inativar();

                switch (position) {
                    case 0:
                        mAbaEstante.setActivated(true);
                        break;
                    case 1:
                        mAbaCasasLeitura.setActivated(true);
                        break;
                }

            }
        });
    }

    /**
     * Ação para escutar o click da tela
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_estante_livros:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_casas_leitura:
                viewPager.setCurrentItem(1);
                break;
        }

        // The base class handles the click only after the tab switch has been done.
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void abrirMinhaEstante() {
        ((MainActivity) activity).navigatePage(R.id.action_navigation_curitiba_le_to_navigation_curitiba_le_minha_estante, null);
    }

    /**
     * Ação para criar a lista de páginas com Card
     *
     * @return adapter
     */
    private ViewPager2Adapter createCardAdapter() {
        // Each call builds a new adapter and new child instances, replacing the fields that onStop
        // and onDestroy forward to.
        adapter = new ViewPager2Adapter(this);

        curitibaLeEstanteDeLivrosFragment = CuritibaLeEstanteDeLivrosFragment.newInstance(this);
        curitibaLeMapaLivrosFragment = new CuritibaLeMapaLivrosFragment();

        // The order of addFragments sets the page positions, which must match the indexes used by
        // onClick and the page callback: 0 for the shelf and 1 for the map.
        adapter.addFragments(curitibaLeEstanteDeLivrosFragment);
        adapter.addFragments(curitibaLeMapaLivrosFragment);


        return adapter;
    }

    @Override
    public void onStop() {
        // The children's onStop and onDestroy are called directly on the instances created in
        // createCardAdapter. Both fields stay null until setLayoutView has run, so each call is
        // skipped when its field is still null.
        if (curitibaLeEstanteDeLivrosFragment != null) {
            curitibaLeEstanteDeLivrosFragment.onStop();
        }
        if (curitibaLeMapaLivrosFragment != null) {
            curitibaLeMapaLivrosFragment.onStop();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (curitibaLeMapaLivrosFragment != null) {
            curitibaLeMapaLivrosFragment.onDestroy();
        }
        if (curitibaLeEstanteDeLivrosFragment != null) {
            curitibaLeEstanteDeLivrosFragment.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void loadData() {
    }

    /**
     * Clears the activated state of both tabs; the page callback then activates the selected one.
     */
    public void inativar() {
        mAbaEstante.setActivated(false);
        mAbaCasasLeitura.setActivated(false);
    }
}
