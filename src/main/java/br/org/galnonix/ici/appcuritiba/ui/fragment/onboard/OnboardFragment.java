/*
 * Runs a four-slide introduction in a ViewPager, with a row of dot indicators that follow the
 * current page and jump to a page when tapped. A boolean argument, onboard, chooses how it
 * behaves. When it is true, the bottom navigation is hidden and the skip and finish buttons just
 * go back. When it is false, either button records in shared preferences that the introduction was
 * seen and then opens the login screen. The flag is written into the arguments by
 * setFragmentArguments and read back in onCreateView and getFragmentArgs, and onCreateView builds
 * the slide list that setLayoutView fills and addDotsIndicador counts.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.Slider;
import br.org.galnonix.ici.appcuritiba.ui.activity.BaseNavigation;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.SliderAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import java.util.ArrayList;
import java.util.List;

public class OnboardFragment extends BaseFragmentApp {
    /**
     * Name of the private preferences file that salveOnboardVisualizado writes to.
     */
    public static final String PREFERENCES_ONBOARD = "PREFERENCES_ONBOARD";
    private static final String TAG = "ONBOARD" ;
    private ViewPager mSlideViewPager;
    private LinearLayout mDotLayout;
    /**
     * Dot views, rebuilt on every page change; the array is always sized to the slide count, which
     * onPageSelected uses to find the last page.
     */
    private ImageView[] nDots;

    /**
     * Created on the first setLayoutView and reused on later ones, so a recreated view gets the
     * same adapter instance.
     */
    private SliderAdapter sliderAdapter;
    private List<Slider> lista;

    private Button     mTerminarBtn;
    private View       mPularIntroducaoBtn;
    /**
     * True when the screen was given onboard set in its arguments; false, the default, is the
     * first-run path that ends at login.
     */
    private boolean    onboard = false;

    public OnboardFragment() {
    }

    public static OnboardFragment newInstance() {
        OnboardFragment fragment = new OnboardFragment();
        fragment.setArguments();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag that getLayoutField and both button listeners branch on; a fresh list is
        // made here for setLayoutView to fill.
        onboard = getArguments().getBoolean("onboard");
        lista = new ArrayList<>();
        return inflater.inflate(R.layout.fragment_onboard, container, false);
    }
    @Override
    public String getTAG() {return TAG;}

    @Override
    protected void setFragmentArguments(Bundle arguments) {
        // Stores the current flag under the same key that onCreateView and getFragmentArgs read.
        arguments.putBoolean("onboard",onboard);
    }
    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        Bundle ret = super.getFragmentArgs(bundle);
        // A null bundle from the base class leaves the flag unchanged.
        if(ret != null) {
            onboard = ret.getBoolean("onboard");
        }
        return ret;
    }
    @Override
    protected void loadData() {
    }
    @Override
    protected void getLayoutField(View view) {
        // Only the in-app path hides the bottom navigation and sets a white status bar; the
        // first-run path leaves both as they are.
        if(onboard) {
            ((MainActivity)activity).esconderBottomNavigationView();
            atualizarStatusBar(R.color.app_white);
        }
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        mSlideViewPager            = view.findViewById(R.id.slideViewPager);
        mDotLayout                 = view.findViewById(R.id.dotsLayout);
        mTerminarBtn               = view.findViewById(R.id.btnFinish);
        mPularIntroducaoBtn        = view.findViewById(R.id.linkPularIntro);

        // Slides are added in display order, so an index in lista is both the page position and
        // the dot index.
        Slider slider1 = new Slider(R.drawable.img_onboard_1,"Curitiba App Versão 3.0","Nova versão com navegação fácil, intuitiva e busca inteligente por voz.");
        Slider slider2 = new Slider(R.drawable.img_onboard_2,"Autenticação única","Autenticação pelo e-Cidadão. Uma nova solução com login único em todas as plataformas da Prefeitura de Curitiba.");
        Slider slider3 = new Slider(R.drawable.img_onboard_3,"Conecte-se","Novas integrações e funcionalidades para você ficar ainda mais conectado com os serviços da Prefeitura de Curitiba.");
        Slider slider4 = new Slider(R.drawable.img_onboard_4,"Serviços da Prefeitura na palma da sua mão","Ônibus, Boletim de Trânsito, IPTU, Cartão Transporte, Curitiba 156 e muito mais...");
        lista.add(slider1);
        lista.add(slider2);
        lista.add(slider3);
        lista.add(slider4);
        if (sliderAdapter == null){
            sliderAdapter = new SliderAdapter(activity, lista);
        }
        mSlideViewPager.setAdapter(sliderAdapter);
        // Draws the dots for page 0 up front, since the page-change listener is not called for the
        // initial page.
        addDotsIndicador(0);
        mSlideViewPager.addOnPageChangeListener(viewListener);
        // Skip and finish share the same logic: go back when in-app, otherwise save the seen flag
        // before leaving for login.
        mPularIntroducaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onboard) {
                    onBackPressed();
                }else {
                    salveOnboardVisualizado();
                    BaseNavigation.goToLogin(activity);
                }
            }
        });
        mTerminarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onboard) {
                    onBackPressed();
                }else {
                    salveOnboardVisualizado();
                    BaseNavigation.goToLogin(activity);
                }
            }
        });


    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    /**
     * Clears the dot row and rebuilds one dot per slide, marking posicao as the enabled one; each
     * dot jumps the pager to its own index when tapped. With four slides and posicao 2, dots 0, 1
     * and 3 get the disabled background at 20 by 20 pixels, and dot 2 gets the enabled background
     * and is resized to 25 by 25, all with 15-pixel side margins.
     */
    public void addDotsIndicador(int posicao) {
        nDots = new ImageView[lista.size()];
        mDotLayout.removeAllViews();
        for (int i = 0; i < nDots.length; i++) {
            LinearLayout linear = new LinearLayout(getContext());
            linear.setOrientation(LinearLayout.VERTICAL);
            nDots[i] = new ImageView(getContext());

            if(posicao == i) {
                nDots[i].setBackgroundResource(R.drawable.template_bottom_dots_enable);
            }else {
                nDots[i].setBackgroundResource(R.drawable.template_bottom_dots_disable);
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(15, 0, 15, 0);
            nDots[i].setLayoutParams(layoutParams);
            mDotLayout.addView(nDots[i]);
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int posicoes = i;
            nDots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSlideViewPager.setCurrentItem(posicoes);
                }
            });
        }
        // the selected dot is drawn larger
        if (nDots.length > 0) {
            nDots[posicao].setEnabled(true);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(25, 25);
            layoutParams.setMargins(15, 0, 15, 0);
            nDots[posicao].setLayoutParams(layoutParams);
        }
    }

    /**
     * Only page selection is handled; the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int posicao) {
            // Dots are redrawn first, so nDots.length holds the slide count for the last-page
            // check below.
            addDotsIndicador(posicao);
            // Page 0 and the middle pages hide the finish button and show the adapter's info; only
            // the last page, index 3 with four slides, shows finish and hides the info.
            // setVisibleInfor is a static call on SliderAdapter, not a call on the sliderAdapter
            // instance.
            if(posicao == 0){
                mTerminarBtn.setVisibility(View.GONE);
                SliderAdapter.setVisibleInfor(View.VISIBLE);
            }else if (posicao == nDots.length -1){
                mTerminarBtn.setVisibility(View.VISIBLE);
                SliderAdapter.setVisibleInfor(View.GONE);
            }else {
                SliderAdapter.setVisibleInfor(View.VISIBLE);
                mTerminarBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    public void salveOnboardVisualizado() {
        // The global loginPosAtualizacao flag is set here, before persisting, so it already holds
        // for the rest of this run.
        AppCuritiba.loginPosAtualizacao = true;
        SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_ONBOARD, activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ONBOARD_VISUALIZADO_VERSAO_3.0.1_3", true);
        // commit writes synchronously and returns before goToLogin runs, so the seen flag is
        // stored before navigation.
        editor.commit();
    }
}
