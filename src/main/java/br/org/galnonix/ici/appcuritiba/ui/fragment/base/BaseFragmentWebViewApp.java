/*
 * Base fragment that shows a page in a WebView: the address and title arrive as arguments under
 * URL_WEBVIEW and TITULO_WEBVIEW. getLayoutField finds the optional top and bottom bars and the
 * WebView, and setLayoutView configures and loads the page using the WebView found there. Links
 * stay inside the WebView, back walks its history before leaving the fragment, and a load error
 * opens an error modal. enableTopBar, enableButtomBar, useNavigation and showLoading let
 * subclasses adjust the bars, error modal and loading dialog.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ModalErrorFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;

public class BaseFragmentWebViewApp extends BaseFragmentApp implements DialogInterface.OnClickListener {
    public static final String TAG = "WEBVIEW";
    public static String URL_WEBVIEW = "linkUrl";
    public static String TITULO_WEBVIEW = "titulo";

    private static String MINHA_CONTA = "https://autenticacao-ecidadao.curitiba.pr.gov.br/auto?mobile=1&param=informacoes-pessoais&urlRetorno=https:curitiba-app";

    protected String linkUrl;
    protected String titulo;
    protected boolean enableTopBar = true;
    protected boolean enableButtomBar = false;
    protected boolean useNavigation = false;

    /**
     * When true, a progress modal is shown from setLayoutView until the page finishes or fails to
     * load.
     */
    protected boolean showLoading;

    private View topBar;
    private View buttomBar;
    protected WebView webView;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // Walks the WebView history first; only with no earlier page does back reach
        // BaseFragmentApp, which pops the back stack or hands back to the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void loadData() {
    }

    @CallSuper
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are required here: URL and title are read directly, and linkUrl must be
        // non-null for the comparison below.
        linkUrl = getArguments().getString(URL_WEBVIEW);
        titulo = getArguments().getString(TITULO_WEBVIEW);

        // An exact match on the account page address sets atualizarUsuario on MainActivity; any
        // other URL, even one with extra parameters, leaves it unchanged.
        if (linkUrl.equals(MINHA_CONTA)) {
            ((MainActivity) activity).atualizarUsuario = true;
        }

        return inflater.inflate(R.layout.template_fragment_webview, container, false);
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
        setArgumentsWebView(bundle);
    }

    /**
     * Writes the current URL, title and showLoading under the same keys getFragmentArgs reads, and
     * returns the same bundle.
     */
    public Bundle setArgumentsWebView(Bundle bundle) {
        bundle.putString(URL_WEBVIEW, linkUrl);
        bundle.putString(TITULO_WEBVIEW, titulo);
        bundle.putBoolean("showLoading", showLoading);
        return bundle;
    }

    @Nullable
    @Override
    public Bundle getFragmentArgs(@Nullable Bundle args) {
        // Uses the library result, so a null from it leaves the current fields untouched.
        args = super.getFragmentArgs(args);

        if (args != null) {
            linkUrl = args.getString(URL_WEBVIEW);
            titulo = args.getString(TITULO_WEBVIEW);
            showLoading = args.getBoolean("showLoading");
        }
        return args;
    }

    @CallSuper
    @Override
    protected void setViewEvent(View view, @Nullable Bundle savedInstanceState) {

    }

    @CallSuper
    @Override
    protected void getLayoutField(View view) {
        // The bars are set up before the WebView lookup, and setLayoutView relies on the webView
        // found here.
        this.setTopBar(view);
        this.setButtomBar(view);
        this.webView = (WebView) view.findViewById(R.id.webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setLayoutView(View view, @Nullable Bundle savedInstanceState) {
        // JavaScript and DOM storage are enabled, and the custom client is installed before
        // loadUrl so the first page already goes through it.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setWebViewClient(getConfiguracoesWebView());
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.loadUrl(linkUrl);

        if (showLoading) {
            activity.showProgessModal(getString(R.string.msg_carregando_destaque_webview));
        }
    }

    @Override
    public void onDestroy() {
        // A blank page is loaded to stop the current content before the reference is dropped.
        this.webView.loadUrl("about:blank");
        this.webView = null;
        super.onDestroy();
    }

    private void setButtomBar(View view) {
        // Shown only when enableButtomBar is true; the view must exist in the layout.
        this.buttomBar = (View) view.findViewById(R.id.nav_view_redefinir_senha);
        if (enableButtomBar) {
            this.buttomBar.setVisibility(View.VISIBLE);
        } else {
            this.buttomBar.setVisibility(View.GONE);
        }
    }

    private void setTopBar(View view) {
        // Sets the title from the arguments and makes the back arrow pop one back-stack entry or
        // hand back to the activity, skipping the WebView history that onBackPressed walks.
        this.topBar = (View) view.findViewById(R.id.toolbar_webview);
        if (enableTopBar) {
            this.topBar.setVisibility(View.VISIBLE);
            if (this.topBar != null) {
                ((TextView) this.topBar.findViewById(R.id.menu_title)).setText(this.titulo);
                this.topBar.findViewById(R.id.menu_voltar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getFragmentManager() == null || getFragmentManager().getBackStackEntryCount() <= 0) {
                            activity.onBackPressedFragment();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }
        } else {
            this.topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable by subclasses; this client reloads every requested URL in the same WebView,
     * returning true for both the string and the request overloads.
     */
    protected WebViewClient getConfiguracoesWebView() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading modal opened in setLayoutView.
                if (showLoading) {
                    activity.removeModal();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The loading modal is closed before the error dialog opens so the two do not
                // stack.
                if (showLoading) {
                    activity.removeModal();
                }
                abrirPaginaErro();
            }
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons only close the dialog.
        dialog.dismiss();
    }

    public void abrirPaginaErro(){
        // Passes this fragment, a new LoginECidadaoFragment and useNavigation to the error modal,
        // shown through the activity's fragment manager.
        ModalErrorFragment.newInstance(this, LoginECidadaoFragment.newInstance(), useNavigation).openDialog(this.activity.getSupportFragmentManager());
    }
}
