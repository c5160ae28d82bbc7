/*
 * Base activity that shows one fragment at a time in a single container and owns one GpsUtil_V2
 * that its fragments share. startFragment sets the root without a back-stack entry,
 * replaceFragment stacks on top of it, and onBackPressedFragment pops or finishes. The root tag
 * and the GPS helper's state go into the saved bundle and come back on recreation. Only one
 * progress dialog exists at a time, and onDestroy closes it and stops GPS.
 */
package br.org.galnonix.ici.icilibrary.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

/**
 * Activity base de todas as telas: troca de fragments no container R.id.fragment_container,
 * modal de progresso, toasts e o GPS compartilhado pelos fragments.
 */
public class BaseActivity extends AppCompatActivity {

    /** TAG do fragment raiz; BaseFragment o compara com getTAG() para mostrar o voltar. */
    public String mainStack = "";
    /** O usuario voltou para a tela: evita o login automatico. */
    public boolean voltando = false;
    /** Definido pela tela de login antes de super.onCreate. */
    public boolean isLogin = false;

    private GpsUtil_V2 gpsUtil;
    private ProgressDialog progressDialog;

    /**
     * Built on first request and reused by every later call, so all fragments see the same GPS
     * state; activities whose fragments never ask for GPS never build one.
     */
    public GpsUtil_V2 getGpsUtil() {
        if (gpsUtil == null) {
            gpsUtil = new GpsUtil_V2(this);
        }
        return gpsUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the root tag comes back, so BaseFragment's back-button check still
        // matches. getGpsUtil creates the helper here so it can take its saved state. The tag
        // defaults to "" when the key is absent.
        if (savedInstanceState != null) {
            mainStack = savedInstanceState.getString("mainStack", "");
            getGpsUtil().onRestoreSavedState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mainStack", mainStack);
        // Saved only when a helper exists; onCreate then creates one through getGpsUtil whenever a
        // bundle is present.
        if (gpsUtil != null) {
            gpsUtil.onSaveInstanceState(outState);
        }
    }

    /** O retorno da tela de ativar a localizacao (codigo 546) volta para o GPS. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored when no helper was built.
        if (requestCode == 546 && gpsUtil != null) {
            if (resultCode == RESULT_OK) {
                gpsUtil.startGPSFromPermission();
            } else {
                gpsUtil.GPSBlocked();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy so it does not outlive its window, and GPS
        // is stopped so updates stop reaching this activity.
        removeModal();
        if (gpsUtil != null) {
            gpsUtil.stopGPS();
        }
        super.onDestroy();
    }

    /** Primeiro fragment da tela, sem pilha. */
    public void startFragment(BaseFragment fragment) {
        // The root tag is recorded before committing. commitAllowingStateLoss lets this run even
        // after onSaveInstanceState, and the transaction is then lost if state is restored.
        mainStack = fragment.getTAG();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getTAG())
                .commitAllowingStateLoss();
    }

    /** Empilha o fragment sobre o atual. */
    public void replaceFragment(BaseFragment fragment) {
        // The back-stack entry is named with the fragment tag, so popping it shows the previous
        // fragment in the container again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getTAG())
                .addToBackStack(fragment.getTAG())
                .commitAllowingStateLoss();
    }

    /** Volta ao fragment raiz, limpando a pilha. */
    public void popToMain() {
        // A null name with POP_BACK_STACK_INCLUSIVE removes every entry, leaving the fragment
        // placed by startFragment.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Voltar de um fragment: desempilha ou, sem pilha, fecha a tela. */
    public void onBackPressedFragment() {
        // Set before popping or finishing, so the screen that becomes visible can tell it was
        // reached by going back.
        voltando = true;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void showProgessModal(String mensagem) {
        // Any earlier dialog is closed first, so repeated calls replace the message instead of
        // stacking dialogs. The dialog is not cancelable, so only removeModal closes it.
        removeModal();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(mensagem);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void removeModal() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The reference is cleared even when the dialog was already hidden, so further calls
            // do nothing.
            progressDialog = null;
        }
    }

    public void showLongToast(final String mensagem) {
        // Posted to the UI thread so background tasks can call it directly.
        runOnUiThread(() -> Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show());
    }
}
