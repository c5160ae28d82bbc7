/*
 * Builds a WebView in code with JavaScript and DOM storage on, keeps every link inside it and
 * loads the URL from the intent extra, closing at once if none is given. Back steps through the
 * WebView history, and onDestroy blanks and destroys the WebView.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

/**
 * Shows the page given in the "urlWebView" extra (a book being read, from
 * LivrosUsuarioResponse.lerLivro) in a full-screen WebView built in code. Links open in the same
 * WebView; back goes through its history before closing the screen.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Key of the intent extra that carries the page address.
     */
    private static final String URL_WEBVIEW = "urlWebView";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true after loadUrl keeps navigation in this WebView instead of handing links
        // to another app; the String overload is kept because older platform versions call only
        // that one.
        webView.setWebViewClient(new WebViewClient() {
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
        });
        // The WebView is the whole content view and fills the window through its MATCH_PARENT
        // params.
        setContentView(webView);

        // With no URL the screen has nothing to show and closes.
        String url = getIntent() != null ? getIntent().getStringExtra(URL_WEBVIEW) : null;
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first; only at its start does the screen close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading a blank page first replaces the current page before the WebView is
            // destroyed.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
