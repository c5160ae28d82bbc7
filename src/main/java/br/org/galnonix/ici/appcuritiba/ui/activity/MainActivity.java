/*
 * Holds the NavHostFragment's NavController and the BottomNavigationView and keeps them in step
 * both ways. Item taps go through abrirItemMenu, every destination change re-checks the menu item
 * through marcarItemMenu, and pops made directly on the host's child fragment manager are copied
 * onto the NavController by sincronizarPilha. inicioResponse is the home data shared with the
 * fragments through its getter and setter; it survives recreation as Gson JSON in the saved state
 * and also drives the badge. Every back path ends in voltar, which either pops the graph or
 * finishes the activity.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.InicioResponse;
import br.org.galnonix.ici.appcuritiba.ui.activity.base.BaseAppActivity;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

/**
 * The main screen: hosts the navigation graph (res/xml/mobile_navigation, start destination
 * navigation_inicio, the home) over the bottom navigation. The screens move on through
 * navigatePage with the graph's actions. The pending push notification from the intent is kept by
 * BaseAppActivity until the home reads it with getNotificacao().
 *
 * navigation-ui is not on the class path, so the bottom navigation is joined to the NavController
 * here by hand, the way NavigationUI.setupWithNavController does it.
 */
public class MainActivity extends BaseAppActivity {

    private static final String TAG = "MainActivity";

    /** Set by BaseFragmentWebViewApp when the e-Cidadão account page opens, so the user can be
     * reloaded afterwards (MinhaContaFragment reloads the user on each resume). */
    public boolean atualizarUsuario = false;

    private NavHostFragment navHostFragment;
    private NavController navController;
    private BottomNavigationView navView;
    /**
     * May be null until a fragment sets it. Gson writes a null as the text null, and fromJson
     * reads that back as null.
     */
    private InicioResponse inicioResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote; a first launch has no bundle, so the field
            // stays null.
            inicioResponse = new Gson().fromJson(savedInstanceState.getString("inicioResponse"), InicioResponse.class);
        }

        // findFragmentById finds the host only because setContentView has already inflated the
        // layout.
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();
        navView = findViewById(R.id.nav_view);

        // Each item opens its destination over the home, so back from any of them returns home.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return abrirItemMenu(item.getItemId());
            }
        });
        // Tapping the selected item again goes back to its first screen (e.g. from a news article
        // to the news list); on that screen it does nothing.
        navView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
                // The item id doubles as the destination id, so this pops every screen opened
                // above that destination while keeping the destination itself.
                navController.popBackStack(item.getItemId(), false);
            }
        });
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                // Runs on every navigation, including back presses and the pops made by
                // sincronizarPilha, so the checked item follows the screen that is shown.
                marcarItemMenu(destination);
            }
        });

        // BaseFragment.onBackPressed (the toolbars' back button) pops the host's fragment manager
        // directly; the NavController is told here, so that its current destination follows.
        navHostFragment.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                sincronizarPilha();
            }
        });

        // Runs once here with the restored data, so the badge reappears after recreation before
        // any fragment updates it.
        atualizarBadgeAlerta();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Turned into a String with Gson so it can go into the Bundle.
        savedInstanceState.putString("inicioResponse", new Gson().toJson(inicioResponse));
    }

    /**
     * Runs a graph action (or goes to a destination id) from the current screen with the given
     * arguments. An action the current screen doesn't have (a second tap after the screen has
     * already changed, or a route the graph lacks) is logged instead of closing the app.
     */
    public void navigatePage(int actionId, Bundle args) {
        try {
            navController.navigate(actionId, args);
        } catch (IllegalArgumentException e) {
            // Logs resource entry names where they exist, falling back to the bare number.
            Log.e(TAG, "navigatePage: " + nomeRecurso(actionId) + " não leva a nenhum destino a partir de "
                    + nomeDestino(navController.getCurrentDestination()), e);
        }
    }

    /**
     * Opens the current destination again with new arguments, in place of the current one (used
     * by ModalErrorFragment's "try again").
     */
    public void refreshCurrentFragment(Bundle args) {
        NavDestination atual = navController.getCurrentDestination();
        if (atual == null) {
            return;
        }
        // popUpTo the current id, inclusive, removes the old instance before the new one is
        // pushed, so the back stack does not grow with each retry.
        NavOptions opcoes = new NavOptions.Builder()
                .setPopUpTo(atual.getId(), true)
                .build();
        navController.navigate(atual.getId(), args, opcoes);
    }

    public void exibirBottomNavigationView() {
        navView.setVisibility(View.VISIBLE);
    }

    public void esconderBottomNavigationView() {
        // GONE rather than INVISIBLE, so the bar also stops taking up space in the layout.
        navView.setVisibility(View.GONE);
    }

    public InicioResponse getInicioResponse() {
        return inicioResponse;
    }

    public void setInicioResponse(InicioResponse inicioResponse) {
        this.inicioResponse = inicioResponse;
    }

    /**
     * Shows the number of unread notifications (InicioResponse.getNotificacoes) as a badge on the
     * home item; none when there are none or the home data hasn't arrived.
     */
    public void atualizarBadgeAlerta() {
        // For example, 3 unread gives a badge showing 3; zero, a negative count or missing data
        // removes the badge.
        int quantidade = inicioResponse != null ? inicioResponse.getNotificacoes() : 0;
        if (quantidade > 0) {
            // getOrCreateBadge reuses an existing badge, so repeated calls only update the number.
            BadgeDrawable badge = navView.getOrCreateBadge(R.id.navigation_inicio);
            badge.setNumber(quantidade);
            badge.setVisible(true);
        } else {
            navView.removeBadge(R.id.navigation_inicio);
        }
    }

    /** Screen width in dp. */
    public float getdpWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by density; for example, 1080 px at density 2.625 gives about 411 dp.
        return metrics.widthPixels / metrics.density;
    }

    /** System back: the previous screen of the graph, or out of the app from the home. */
    @Override
    public void onBackPressed() {
        voltar();
    }

    /** A fragment's back with nothing left in its fragment manager (BaseFragment.onBackPressed). */
    @Override
    public void onBackPressedFragment() {
        voltando = true;
        voltar();
    }

    private void voltar() {
        // There is no previous entry when only the start screen remains, and there the activity is
        // finished instead of popped.
        if (navController.getPreviousBackStackEntry() != null) {
            navController.popBackStack();
        } else {
            finish();
        }
    }

    private boolean abrirItemMenu(int itemId) {
        // The start destination is read from the graph, so the check follows whatever id the graph
        // starts on.
        int inicio = navController.getGraph().getStartDestination();
        if (itemId == inicio) {
            // The home item never pushes a second copy of home. It drops every screen above home
            // and returns true so the item stays checked.
            navController.popBackStack(inicio, false);
            return true;
        }
        // Single top avoids a duplicate when the item's screen is already on top, and popping up
        // to the start (kept) leaves at most home plus the chosen screen. For example, home, news,
        // article, then a tap on another item leaves home plus that item's screen.
        NavOptions opcoes = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setPopUpTo(inicio, false)
                .build();
        try {
            // An empty bundle rather than null: ResultadoPesquisaFragment reads its arguments
            // without a null check.
            navController.navigate(itemId, new Bundle(), opcoes);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bottom navigation: " + nomeRecurso(itemId) + " não está no grafo", e);
            // Returning false leaves the previously checked item in place, since the screen did
            // not change.
            return false;
        }
    }

    /** Checks the item of the destination (or of a graph holding it), as NavigationUI does. */
    private void marcarItemMenu(NavDestination destination) {
        Menu menu = navView.getMenu();
        // Outer loop over the menu items, inner walk up the graph parents. The first item matching
        // the destination or any graph holding it is checked, and the search stops there.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            for (NavDestination d = destination; d != null; d = d.getParent()) {
                if (d.getId() == item.getItemId()) {
                    // The bottom navigation's menu is single-choice, so checking this item
                    // unchecks the others.
                    item.setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * Each screen after the first is one entry on the host's fragment manager. When the manager
     * holds fewer (a fragment popped it itself), the NavController pops the same screens.
     */
    private void sincronizarPilha() {
        FragmentManager fm = navHostFragment.getChildFragmentManager();
        // Worked case: the NavController counts home, list and article (3 screens) but the
        // fragment manager holds 1 entry. Since 1 < 2, one pop leaves 2 screens, and the two agree
        // again.
        while (fm.getBackStackEntryCount() < contarTelas() - 1) {
            // Leaves the loop when the NavController refuses to pop, for example at the start
            // destination.
            if (!navController.popBackStack()) {
                break;
            }
        }
    }

    private int contarTelas() {
        int telas = 0;
        // The back stack also holds NavGraph entries for the graphs themselves; skipping them
        // counts only real screens.
        for (NavBackStackEntry entry : navController.getBackStack()) {
            if (!(entry.getDestination() instanceof NavGraph)) {
                telas++;
            }
        }
        return telas;
    }

    private String nomeDestino(NavDestination destination) {
        return destination == null ? "null" : nomeRecurso(destination.getId());
    }

    private String nomeRecurso(int id) {
        try {
            // getResourceEntryName throws Resources.NotFoundException for an id that is not a
            // resource, and the catch turns that into the plain number.
            return getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }
}
