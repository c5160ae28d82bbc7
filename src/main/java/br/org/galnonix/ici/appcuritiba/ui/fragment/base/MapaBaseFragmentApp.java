/*
 * Adapts the library map fragment to this app's main screen: it binds the fragment to the hosting
 * MainActivity, keeps an integer position across recreation, and styles the action bar and status
 * bar. Lifecycle overrides report the screen name to Firebase and colour and wire an optional
 * pull-to-refresh view that subclasses supply through swipeRefresh. setMenuSelected, onRefresh and
 * refreshCard do nothing here and are left for subclasses to override. setMenuSelected runs on
 * every resume, before the superclass resume.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseEvents;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;

public abstract class MapaBaseFragmentApp
        extends MapaBaseFragment implements BaseFragmentMainCardInterface, SwipeRefreshLayout.OnRefreshListener {

    public View iconeBarView;
    protected MainActivity mainActivity;
    protected int position = 0;

    public SwipeRefreshLayout swipeRefresh;

    public MapaBaseFragmentApp() {
        super();
        this.codigoLicenca = "YOUR_LICENSE_CODE";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) activity;

        if (savedInstanceState != null) {
            // Restores the value that onSaveInstanceState stores under the same "position" key.
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen is reported by the runtime subclass's simple name, so each concrete map
        // screen is logged separately.
        FirebaseEvents.setCurrentScreen(activity, getClass().getSimpleName());

        // swipeRefresh stays null unless a subclass assigns it before this point, so both this and
        // onStart guard against null.
        if (swipeRefresh != null)
            swipeRefresh.setColorSchemeColors(Util.getColor(R.color.primary));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("position", position);
    }

    @Override
    public void setMenuSelected() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStart() {
        super.onStart();

        if (swipeRefresh != null)
            swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        setMenuSelected();
        super.onResume();
    }

    @Override
    public void refreshCard() { }

    /**
     * Only clears the spinner when one is showing, so calling this after every load is harmless.
     */
    public void stopSwipeRefresh() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void setActionBar(View view) {
        super.setActionBar(view);
        if (actionBar != null) {
            // Para estilizar o actionBar
            View viewSettech = actionBar.findViewById(R.id.extra_bar);
            if (viewSettech != null) {
                viewSettech.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTextColorTitle(int color) {
        if (actionBar != null) {
            TextView txtTitle = (TextView) actionBar.findViewById(R.id.menu_title);
            if (txtTitle != null) {
                txtTitle.setTextColor(color);
            }
        }
    }

    public void setIconeBar(int idDrawable) {
        if (actionBar != null) {
            ImageView icone = actionBar.findViewById(R.id.icone);
            icone.setImageResource(idDrawable);
        }
    }

    public void atualizarStatusBar(int cor) {
        // Takes a colour resource id, not a colour value, and needs the fragment attached because
        // getActivity() is used directly.
        Window window = getActivity().getWindow();
        // This flag is required to change the status bar colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Set the status bar colour to the given colour resource.
        window.setStatusBarColor(Util.getColor(cor));
    }

    @Override
    public void onBackPressed() {
        // Back handling is handed to the activity rather than done by the fragment.
        activity.onBackPressedFragment();
    }
}
