/*
 * Shows a page in a WebView with JavaScript and DOM storage enabled. newInstance stores the URL
 * and a loading flag in the arguments, and getFragmentArgs reads them back on recreation.
 * setLayoutView loads the URL and may show the activity's progress modal; the WebViewClient
 * removes the modal when the page finishes or fails and shows an error dialog on failure. Links
 * open inside the same WebView, and Back steps through the page history before falling back to
 * BaseFragment.onBackPressed.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import br.org.galnonix.ici.icilibrary.R;

public class BaseFragmentWebView extends BaseFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "WEBVIEW";
    protected String linkUrl;
    protected WebView webView;
    /**
     * When false, setLayoutView configures settings but sets no client and loads no URL, which
     * leaves loading to a subclass.
     */
    protected boolean loadUrl = true;
    protected boolean showLoading;

    @Override
    protected void setFragmentArguments(Bundle arguments) {
        arguments.putString("linkUrl", linkUrl);
        arguments.putBoolean("showLoading", showLoading);
    }

    /**
     * This overload shows the loading modal by default.
     */
    public static BaseFragmentWebView newInstance(String link) {
        BaseFragmentWebView fragment = new BaseFragmentWebView();
        fragment.linkUrl = link;
        fragment.showLoading = true;
        fragment.setArguments();
        return fragment;
    }

    public static BaseFragmentWebView newInstance(String link, boolean showLoading) {
        BaseFragmentWebView fragment = new BaseFragmentWebView();
        fragment.linkUrl = link;
        fragment.showLoading = showLoading;
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void getLayoutField(View v) { }

    @Override
    public Bundle getFragmentArgs(Bundle arguments) {
        Bundle bundle = super.getFragmentArgs(arguments);
        // Read from the kept arguments, not the saved state, since setFragmentArguments wrote them
        // there.
        if (bundle != null ) {
            linkUrl = bundle.getString("linkUrl");
            showLoading = bundle.getBoolean("showLoading");
        }
        return bundle;
    }

    @Override
    protected void setViewEvent(View v, Bundle savedInstanceState) { }

    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.template_fragment_webview, container, false);
        return v;
    }

    public void onBackPressed() {
        // Looks the WebView up if back arrives before setLayoutView has stored it.
        if(webView == null) webView = getView().findViewById(R.id.webView);
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setLayoutView(View v, Bundle savedInstanceState) {
        // The view must contain R.id.webView, because it is used without a null check.
        webView = (WebView) v.findViewById(R.id.webView);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if(loadUrl) {
            webView.setWebViewClient(getConfiguracoesWebView());
            webView.loadUrl(linkUrl);
            if(showLoading) {
                // Shown after loading starts and removed by the client in onPageFinished or
                // onReceivedError.
                activity.showProgessModal(getString(R.string.msg_carregando_destaque_webview));
            }
        }
    }

    protected void loadData() {}

    protected void dialogoErroAoCarregar() {
        // One OK button that cannot be cancelled; this fragment's onClick closes it.
        AlertDialog dialog = getDialog("", "Ocorreu um erro ao carregar a página.", "OK", null, true, this);
        dialog.show();
    }

    protected WebViewClient getConfiguracoesWebView() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(showLoading) activity.removeModal();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                // The modal is removed before the error dialog appears, so both are never on
                // screen together.
                if(showLoading) activity.removeModal();
                dialogoErroAoCarregar();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // WebView. The two overloads cover older API levels and API N and above.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the load error dialog, whichever button was pressed.
        dialog.dismiss();
    }
}
