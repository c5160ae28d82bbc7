/*
 * Shows a full-screen error dialog for a screen that failed to load, offering a retry button and a
 * way back. newInstance keeps the failed fragment, an optional replacement fragment and a flag in
 * plain fields; that flag chooses whether retry refreshes the current screen with the failed
 * fragment's web view arguments or swaps in the replacement. The system back key and the toolbar
 * back button both go through returnApp, which closes the dialog and then navigates back.
 * openDialog shows the dialog only when none with the same tag is already attached.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentWebViewApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.BaseDialogFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

// a modal de erro ao carregar
public class ModalErrorFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Also used as the fragment tag, which openDialog checks to keep a second copy from appearing.
     */
    public static final String TAG = "ERRO_WEBVIEW";
    private boolean modalCalbackNavigation;
    private Fragment fragmentErro;
    private Fragment fragmentNovaInstacia;
    private Button btnTentarNovamente;

    /**
     * The values are set on fields, not put into arguments, so they are only present on this
     * instance as created here.
     */
    public static ModalErrorFragment newInstance(Fragment fragment, Fragment fragmentReset, boolean modalCalbackNavigation) {
        ModalErrorFragment modalErrorFragment = new ModalErrorFragment();
        modalErrorFragment.fragmentErro = fragment;
        modalErrorFragment.fragmentNovaInstacia = fragmentReset;
        modalErrorFragment.modalCalbackNavigation = modalCalbackNavigation;
        return modalErrorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Overriding onBackPressed routes the system back key through returnApp instead of only
        // closing the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                returnApp();
            }
        };
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        return super.getFragmentArgs(args);
    }

    // abrir a modal
    public void openDialog(FragmentManager manager) {
        // A fragment already registered under TAG means an error dialog is showing, so this call
        // does nothing.
        Fragment prev = manager.findFragmentByTag(ModalErrorFragment.TAG);
        if (prev == null) {
            show(manager, ModalErrorFragment.TAG);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        btnTentarNovamente = view.findViewById(R.id.btn_tentar_novamente);
        setTopBar(view);
        btnTentarNovamente.setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates into the container with the default attach behavior of this inflate overload.
        return inflater.inflate(R.layout.fragment_modal_error, container);
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to full screen and sets its background before the dialog
        // resumes.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_clean);
        super.onResume();
    }

    // seta o topbar
    private void setTopBar(View view) {
        View toolbar = view.findViewById(R.id.toolbar_erro_webview);
        toolbar.setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.menu_title)).setText("Erro ao Carregar");
        View imageButtonVoltar = toolbar.findViewById(R.id.menu_voltar);
        // The toolbar back button behaves like the system back key.
        imageButtonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnApp();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_tentar_novamente) {
            // With the flag set, fragmentErro must be a BaseFragmentWebViewApp, since it is cast
            // to supply the arguments for the refresh.
            if (modalCalbackNavigation == true) {
                Bundle bundle = ((BaseFragmentWebViewApp)fragmentErro).setArgumentsWebView(new Bundle());
                ((MainActivity)activity).refreshCurrentFragment(bundle);
            } else if (fragmentNovaInstacia != null) {
                // With the flag unset and no replacement fragment, retry only closes the dialog.
                activity.replaceFragment((BaseFragment) fragmentNovaInstacia);
            }
            // Runs after either retry path, and also when neither applies.
            dismiss();
        }
    }

    // fecha a modal e volta a página anterior
    private void returnApp() {
        dismiss();
        // With the flag set or no failed fragment known, back goes to the activity; otherwise the
        // failed fragment handles its own back step.
        if (modalCalbackNavigation == true || fragmentErro == null) {
            activity.onBackPressedFragment();
        } else {
            ((BaseFragment)fragmentErro).onBackPressed();
        }
    }

}
