/*
 * Menu screen for the ISS section with two cards, self-employed and professional partnership.
 * Either card navigates to the same add screen and passes its kind in the "tipo" argument. It also
 * shows the bottom navigation and sets the title to the ISS string plus the current year.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import java.util.Calendar;

public class TributosISSOpcoesFragment extends BaseFragmentApp implements View.OnClickListener {

    //region Fields

    private View mRootView;
    private static final String TAG = "TRIBUTOS_OPCOES";

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_tributos_iss_opcoes, container, false);

        return mRootView;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void getLayoutField(View rootView) {

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTitle( getString(R.string.title_iss) + " " + Calendar.getInstance().get(Calendar.YEAR));

    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {
        // The fragment itself handles clicks on both cards, in onClick.
        rootView.findViewById(R.id.card_autonomo).setOnClickListener(this);
        rootView.findViewById(R.id.card_sociedade_profissionais).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both cases use the same navigation action and differ only in the tipo value, which comes
        // from constants of TributosISSAdicionarFragment. Any other id navigates nowhere.
        switch (view.getId()) {
            case R.id.card_autonomo:{
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", TributosISSAdicionarFragment.AUTONOMO);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_iss_opcoes_adicionar_empresas_to_navigation_iss_adicionar_empresas, bundle);
                break;
            }
            case R.id.card_sociedade_profissionais:{
                Bundle bundle = new Bundle();
                bundle.putInt("tipo", TributosISSAdicionarFragment.SOCIEDADE_PROFISSIONAIS);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_iss_opcoes_adicionar_empresas_to_navigation_iss_adicionar_empresas, bundle);
                break;
            }
        }

        // The click is passed on to the base class after any navigation.
        super.onClick(view);
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {

    }

}
