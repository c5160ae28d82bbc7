/*
 * Displays a card with one button that opens the shared web view page, passing it a fixed address
 * and the card's title. getLayoutField binds the button and adjusts the host activity by showing
 * the bottom navigation, setting a white status bar and setting the title. setLayoutView then
 * attaches the click handler, so getLayoutField must run first or btnSaibaMais is still null. The
 * other hooks from the base class are left empty.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.corona;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;

public class CardCovid19Fragment extends BaseFragmentMainCardApp {
    private static final String TAG = "CARD_COVID_19";
    private Button btnSaibaMais;

    public CardCovid19Fragment() {
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    public static CardCovid19Fragment newInstance() {
        CardCovid19Fragment fragment = new CardCovid19Fragment();

        fragment.setArguments();

        return fragment;
    }

    @Override
    protected void getLayoutField(View view) {
        // The cast on the next line assumes the card is hosted by a MainActivity; any other host
        // throws ClassCastException there.
        btnSaibaMais = (Button) view.findViewById(R.id.bt_saiba_mais_covid);

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTitle(getString(R.string.title_corona));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        btnSaibaMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view page reads its address and title from these two argument keys.
                Bundle bundle = new Bundle();
                bundle.putString(WebViewFragment.URL_WEBVIEW, "https://corona.curitiba.pr.gov.br/");
                bundle.putString(WebViewFragment.TITULO_WEBVIEW, getString(R.string.title_corona));

                ((MainActivity) activity).navigatePage(R.id.action_navigation_corona_virus_to_navigation_webview_corona,
                        bundle);
            }
        });
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    @Override
    public void refreshCard() {
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_card_covid19, container, false);
    }

    @Override
    protected void loadData() {
    }
}
