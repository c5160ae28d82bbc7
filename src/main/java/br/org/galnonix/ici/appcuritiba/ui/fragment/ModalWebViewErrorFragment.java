/*
 * Shows a full-screen dialog over a web screen that failed to load, offering to try again or to go
 * back. Trying again replaces the screen with fragmentNovaInstacia when it is set, then closes the
 * dialog. Going back, by button or back key, closes the dialog and calls back on fragmentErro, or
 * on the activity when that is null. openDialog checks the tag so that a second copy is not shown.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentWebViewApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.BaseDialogFragment;

public class ModalWebViewErrorFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "ERRO_WEBVIEW";

    private Button btnTentarNovamente;
    private Button btnVoltar;

    private WebView webView;
    private BaseFragmentWebViewApp fragmentErro;
    private BaseFragmentWebViewApp fragmentNovaInstacia;

    /**
     * The three values are kept only in fields. Nothing is written to arguments.
     */
    public static ModalWebViewErrorFragment newInstance(WebView webView, BaseFragmentWebViewApp fragmentErro, BaseFragmentWebViewApp fragmentNovaInstacia) {
        ModalWebViewErrorFragment modalWebViewErrorFragment = new ModalWebViewErrorFragment();
        modalWebViewErrorFragment.webView = webView;
        modalWebViewErrorFragment.fragmentErro = fragmentErro;
        modalWebViewErrorFragment.fragmentNovaInstacia = fragmentNovaInstacia;
        return modalWebViewErrorFragment;
    }

    /**
     * Dismisses first, then sends the back action to the failed screen. Without that screen, the
     * activity's fragment back handling is used instead.
     */
    private void returnApp(){
        dismiss();
        if (fragmentErro != null) {
            fragmentErro.onBackPressed();
        } else {
            activity.onBackPressedFragment();
        }
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundleToOpen) {
        return super.getFragmentArgs(bundleToOpen);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.btn_tentar_novamente:
                // With no new instance, retry only closes the dialog.
                if (fragmentNovaInstacia != null)
                    activity.replaceFragment(fragmentNovaInstacia);
                dismiss();
                break;
            case R.id.btn_voltar_app:
                returnApp();
                break;
        }
    }

    /**
     * The back key is sent to returnApp instead of only closing the dialog, so back behaves like
     * the return button.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
        final View rootView = inflater.inflate(R.layout.fragment_modal_webview_error, container);
        // The window is stretched to fill the screen and given the background_clean drawable.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_clean);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btnTentarNovamente = view.findViewById(R.id.btn_tentar_novamente);
        btnVoltar = view.findViewById(R.id.btn_voltar_app);

        btnTentarNovamente.setOnClickListener(this);
        btnVoltar.setOnClickListener(this);
    }


    /**
     * A dialog already registered under TAG blocks a second show, so repeated errors do not stack
     * copies.
     */
    public void openDialog(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(ModalWebViewErrorFragment.TAG);
        if(fragment == null) {
            show(fragmentManager, ModalWebViewErrorFragment.TAG);
        }
    }
}
