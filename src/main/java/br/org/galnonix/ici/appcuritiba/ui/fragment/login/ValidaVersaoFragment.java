/*
 * Shows the screen for an outdated app version, reached from LoginFragment when the version check
 * fails. It inflates its own layout. Each time it starts it opens a dialog whose only button
 * dismisses it and opens the app's store page with an ACTION_VIEW intent. Its other lifecycle and
 * layout hooks are empty.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

public class ValidaVersaoFragment extends BaseFragment {
    private static final String TAG = "LOGIN";

    public static ValidaVersaoFragment newInstance(){
        ValidaVersaoFragment fragment = new ValidaVersaoFragment();
        fragment.setArguments();

        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void getLayoutField(View view) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setFragmentArguments(Bundle args) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because the dialog is built in onStart, coming back from the store without updating
        // shows it again.
        getDialog("Atenção","Seu Aplicativo Curitiba App está desatualizado, vá até a loja e atualize para fazer o login", "Atualizar", null, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // ACTION_VIEW on an https URI lets the system choose the handler, such as the
                // store app or a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.org.galnonix.ici.appcuritiba")));
            }
        }).show();
    }

    @Override
    public Bundle getFragmentArgs(Bundle outState) {
        return super.getFragmentArgs(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_valida_versao, container, false);
    }

    @Override
    public void setLayoutView(View view, Bundle savedInstanceState) {

    }

    @Override
    public void setViewEvent(View view, Bundle savedInstanceState) {

    }
}
