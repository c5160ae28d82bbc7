/*
 * Shared base for the app's fragments, built on the library BaseFragment. It wires the action
 * bar's profile name and photo, notification icon, search field and search button to this
 * fragment's click and search handling. It also lets subclasses pick one of three title-bar
 * layouts through setTopBar, which setTitle then reads to find the right title view. Typed search
 * text is checked by validarPesquisa and, if long enough, opened as a web search page through
 * MainActivity navigation. Pull-to-refresh, status-bar colour, bar icon, keyboard focus and
 * keyboard-hiding helpers are provided too, and swipeRefresh and iconeBarView only take effect
 * once a subclass assigns them.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado.ComunicadoAlertaResponse;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseEvents;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.ReconhecimentoDeVoz;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseFragmentApp extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Title-bar layouts for setTopBar; each maps to its own container in the action bar holding a
     * menu_title text view, and the shared variants also hold a share button, plus a favourites
     * button for TITLE_SHARED_FAVORITES.
     */
    public enum TopBarEnum {
        TITLE,
        TITLE_SHARED,
        TITLE_SHARED_FAVORITES;
    }

    public static ComunicadoAlertaResponse comunicadoAlertaResponse;

    /**
     * Search field found in the action bar by setEventPesquisa; null when the layout has none, and
     * emptied after a search is opened.
     */
    protected EditText mTxtPesquisa;
    /**
     * Request code sent with the speech-recognition intent in pesquisarPorVoz, so the returned
     * result can be matched to it.
     */
    public final int REQ_CODIGO_PESQUISA = 100;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Set by setTopBar; while null, setTitle looks up menu_title directly in the action bar
     * instead of inside a layout-specific container.
     */
    private TopBarEnum topBarEnumSelected;

    /**
     * Container whose icone child receives the bitmap in setIconeBar(Bitmap); that overload does
     * nothing until a subclass assigns this.
     */
    public View iconeBarView;

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the concrete subclass name, so each screen is logged under its own class rather
        // than this base.
        FirebaseEvents.setCurrentScreen(activity, getClass().getSimpleName());
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(Util.getColor(R.color.primary));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached on every start; onRefresh here is empty, so subclasses override
        // it to do the actual reload.
        if (swipeRefresh != null)
            swipeRefresh.setOnRefreshListener(this);
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        // Notification icon opens the notifications page and name or photo opens the account page,
        // both via navigation actions starting from the home destination and a MainActivity cast;
        // other views go to the library handler.
        switch (v.getId()) {
            case R.id.home_notificacao:
                ((MainActivity) activity).navigatePage(R.id.action_navigation_inicio_to_navigation_notificacoes, null);
                break;
            case R.id.nome:
            case R.id.foto:
                ((MainActivity) activity).navigatePage(R.id.action_navigation_inicio_to_navigation_minha_conta, null);
                break;
            default:
                super.onClick(v);
        }

    }

    @Override
    public void onBackPressed() {
        // With no fragment manager or an empty back stack, back is handed to the activity;
        // otherwise only the top back-stack entry is popped.
        if (getFragmentManager() == null || getFragmentManager().getBackStackEntryCount() <= 0) {
            activity.onBackPressedFragment();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void setTitle(int title) {
        setTitle(getString(title));
    }

    @Override
    public void setTitle(String texto) {
        // Without an action bar the title is silently ignored.
        if (actionBar != null) {
            TextView txtTitle = null;

            if (topBarEnumSelected != null) {

                // The same menu_title id exists in several bar layouts, so the lookup is scoped to
                // the container setTopBar made visible instead of taking the first match in the
                // whole bar.
                switch (topBarEnumSelected) {
                    case TITLE:
                        txtTitle = actionBar.findViewById(R.id.top_bar_titulo).findViewById(R.id.menu_title);
                        break;

                    case TITLE_SHARED:
                        txtTitle = actionBar.findViewById(R.id.top_bar_titulo_shared).findViewById(R.id.menu_title);
                        break;

                    case TITLE_SHARED_FAVORITES:
                        txtTitle = actionBar.findViewById(R.id.top_bar_titulo_shared_favorites).findViewById(R.id.menu_title);
                        break;
                }
            } else {
                txtTitle = actionBar.findViewById(R.id.menu_title);
            }


            if (txtTitle != null)
                txtTitle.setText(texto);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Only touches the spinner while it is showing, so subclasses can call it after any load,
     * pulled or not.
     */
    public void stopSwipeRefresh() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @CallSuper
    @Override
    protected void setViewEvent(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Focus and the soft keyboard are requested 300 ms later on the view's queue rather than at
     * once; flag value 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    protected void setFocus(EditText view) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocusFromTouch();
                imm.showSoftInput(view, 1);
            }
        }, 300);
    }

    /**
     * Records the layout for setTitle and shows its container; the shared variants hide the plain
     * title container and send their share and favourites clicks to this fragment's onClick. Needs
     * a non-null actionBar.
     */
    protected void setTopBar(TopBarEnum topBarEnumSelected) {
        this.topBarEnumSelected = topBarEnumSelected;
        switch (topBarEnumSelected) {
            case TITLE:
                actionBar.findViewById(R.id.top_bar_titulo).setVisibility(View.VISIBLE);
                break;

            case TITLE_SHARED:
                actionBar.findViewById(R.id.top_bar_titulo).setVisibility(View.GONE);
                actionBar.findViewById(R.id.top_bar_titulo_shared).setVisibility(View.VISIBLE);
                actionBar.findViewById(R.id.top_bar_titulo_shared).findViewById(R.id.menu_share).setOnClickListener(this);
                break;

            case TITLE_SHARED_FAVORITES:
                actionBar.findViewById(R.id.top_bar_titulo).setVisibility(View.GONE);
                actionBar.findViewById(R.id.top_bar_titulo_shared_favorites).setVisibility(View.VISIBLE);
                actionBar.findViewById(R.id.top_bar_titulo_shared_favorites).findViewById(R.id.menu_share).setOnClickListener(this);
                actionBar.findViewById(R.id.top_bar_titulo_shared_favorites).findViewById(R.id.menu_favoritos).setOnClickListener(this);
                break;
        }
    }

    @CallSuper
    @Override
    protected void setActionBar(View view) {
        super.setActionBar(view);

        if (actionBar != null) {
            // Photo, notification icon and name are looked up in the given view, not in actionBar,
            // and each may be absent.
            ImageView imFoto = view.findViewById(R.id.foto);
            if (imFoto != null) {
                imFoto.setOnClickListener(this);
            }
            ImageView imNotificacao = view.findViewById(R.id.home_notificacao);
            if (imNotificacao != null) {
                imNotificacao.setOnClickListener(this);
            }
            TextView textNome = view.findViewById(R.id.nome);
            if (textNome != null) {
                // Shows only the first name of the user held statically by the application class,
                // so a user object must already be loaded.
                textNome.setText(Util.getFirstName(AppCuritiba.usuario.nome));
                textNome.setOnClickListener(this);
            }

            //pesquisar e voz
            setEventPesquisa(actionBar);
        }
    }

    /**
     * Binds both search triggers found in the given view: the keyboard search action on the text
     * field, and a click on the pesquisar_voz frame, which submits the field's current text;
     * speech input is started only by pesquisarPorVoz.
     */
    protected void setEventPesquisa(@NonNull View view){
        mTxtPesquisa = view.findViewById(R.id.txt_pesquisa);
        if(mTxtPesquisa != null) {
            mTxtPesquisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Returning true consumes the search action; other actions return false so
                    // default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String pesquisa = textView.getText().toString();
                        abrirPesquisa(pesquisa);
                        return true;
                    }
                    return false;
                }
            });
        }

        FrameLayout lFrame = view.findViewById(R.id.pesquisar_voz);
        if(lFrame != null) {
            lFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipped when the layout has no search field.
                    if(mTxtPesquisa != null){
                        abrirPesquisa(mTxtPesquisa.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * The term is percent-encoded by Uri.encode, e.g. "bus 22" becomes "bus%2022", then sent with
     * the app title to the web view destination. The field is cleared only after a valid search;
     * invalid input keeps its text and shows a toast.
     */
    private void abrirPesquisa(String pesquisa){
        if(validarPesquisa(pesquisa)){
            String urlWebview = "https://www.curitiba.pr.gov.br/app/busca/?filtro=8&termo=" + Uri.encode(pesquisa);

            Bundle args = new Bundle();
            args.putString(WebViewFragment.URL_WEBVIEW, String.valueOf(Uri.parse(urlWebview)));
            args.putString(WebViewFragment.TITULO_WEBVIEW, activity.getString(R.string.title_curitiba_app));
            ((MainActivity) activity).navigatePage(R.id.action_navigation_inicio_to_navigation_webview_pesquisa_inicio, args);
            mTxtPesquisa.setText("");
        }
    }

    /**
     * Rejects null and anything under 4 characters, spaces included: "bus" fails, "bus " passes.
     * Failing shows a long toast and returns false.
     */
    public boolean validarPesquisa(String pesquisa){
        if (pesquisa == null || pesquisa.length() < 4){
            showLongToast("Insira um texto com pelo menos 4 caracteres.");
            return false;
        }
        return true;
    }

    /**
     * Takes a colour resource id resolved by Util.getColor; the system-bar background flag must be
     * set for setStatusBarColor to take effect.
     */
    public void atualizarStatusBar(int cor){
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Util.getColor(cor));
    }

    /**
     * Reveals iconeBarView and sets its icone child; the int overload instead looks up icone in
     * the action bar and sets a drawable resource without changing visibility.
     */
    public void setIconeBar(Bitmap bitmap){
        if (iconeBarView != null){
            iconeBarView.setVisibility(View.VISIBLE);
            CircleImageView circleImageView = iconeBarView.findViewById(R.id.icone);

            circleImageView.setImageBitmap(bitmap);
        }
    }

    public void setIconeBar(int drawable) {
        if (actionBar != null) {
            ImageView iconeImageView = actionBar.findViewById(R.id.icone);
            iconeImageView.setImageResource(drawable);
        }
    }

    /**
     * Takes a resolved colour value, unlike atualizarStatusBar, and targets the first menu_title
     * in the action bar whatever top-bar layout is chosen.
     */
    public void setTextColorTitle(int cor) {
        if (actionBar != null) {
            TextView txtTitle = actionBar.findViewById(R.id.menu_title);
            if (txtTitle != null)
                txtTitle.setTextColor(cor);
        }
    }

    /**
     * Depth-first walk from view: each non-EditText view gets a touch listener that hides the
     * keyboard for editText and returns false, so the touch still reaches the view's own handling.
     * EditText views are left alone, so tapping another field keeps the keyboard; existing touch
     * listeners on visited views are replaced.
     */
    protected void esconderTecladoClickFora(View view, final EditText editText) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(editText);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                esconderTecladoClickFora(innerView, editText);
            }
        }
    }

    /**
     * Launching throws when no activity handles the recognition intent, which is reported with a
     * toast; the recognised text comes back with REQ_CODIGO_PESQUISA.
     */
    public void pesquisarPorVoz() {
        try {
            startActivityForResult(ReconhecimentoDeVoz.pesquisarPorVoz(), REQ_CODIGO_PESQUISA);
        } catch (Exception e) {
            showLongToast(R.string.dispositivo_nao_suporta);
        }
    }
}
