/*
 * Shows a full-screen error dialog for a WebView. Its buttons either rewind that WebView's history
 * and close the dialog, or close it and return the host activity to its main screen. The WebView
 * must be handed in through newInstance. The host activity is captured in onCreate, and openDialog
 * adds the dialog only when none with TAG is already present.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

public class BaseFragmentWebViewError extends DialogFragment implements View.OnClickListener {

    public final static String TAG = "ERRO_WEBVIEW";

    private Button btnVoltar, btnTentarNovamente;

    private WebView webview;

    private BaseActivity activity;

    /**
     * The WebView is kept only in this field, not in the fragment arguments, which is why onClick
     * checks it for null.
     */
    public static BaseFragmentWebViewError newInstance(WebView webview) {
        BaseFragmentWebViewError fragment = new BaseFragmentWebViewError();
        fragment.webview = webview;
        return fragment;
    }

    private void returnApp() {
        dismiss();
        activity.popToMain();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_tentar_novamente) {
            if (webview != null) {
                // Calls goBack for as long as canGoBack reports an earlier entry, aiming to land
                // on the first page loaded.
                while (webview.canGoBack()) {
                    webview.goBack();
                }
            }

            dismiss();
        } else if (v.getId() == R.id.btn_voltar_app) {
            returnApp();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the host to be a BaseActivity, otherwise it throws
        // ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Routes the hardware back key to returnApp instead of merely cancelling the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                returnApp();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.template_modal_webview_error, container);

        // Stretches the dialog window to fill the screen, overriding the default dialog size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        btnTentarNovamente = view.findViewById(R.id.btn_tentar_novamente);
        btnVoltar = view.findViewById(R.id.btn_voltar_app);

        btnTentarNovamente.setOnClickListener(this);
        btnVoltar.setOnClickListener(this);

    }

    public void openDialog(FragmentManager fragmentManager) {
        // Skips show when this manager already holds a fragment under TAG, so repeated errors do
        // not stack dialogs.
        if (fragmentManager.findFragmentByTag(BaseFragmentWebViewError.TAG) == null) {
            show(fragmentManager, BaseFragmentWebViewError.TAG);
        }

    }
}
