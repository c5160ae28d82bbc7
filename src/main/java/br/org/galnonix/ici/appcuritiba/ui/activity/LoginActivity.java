/*
 * Hosts the login flow. On a fresh start it shows onboarding until a stored preference marks it
 * seen, and the login fragment after that. setUsuarioLogado swaps the app-wide user in AppCuritiba
 * but keeps three status fields from the previous user.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.usuario.Usuario;
import br.org.galnonix.ici.appcuritiba.ui.activity.base.BaseAppActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.login.LoginFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.onboard.OnboardFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

public class LoginActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation with saved state none of this runs, so no new fragment is started and
        // Constants.loginOk is not reset.
        if (savedInstanceState == null) {
            Constants.loginOk = false;

            SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_ONBOARD", Context.MODE_PRIVATE);
            boolean onboardVisualizado = sharedPreferences.getBoolean("ONBOARD_VISUALIZADO_VERSAO_3.0.1_3", false);

            if (!onboardVisualizado) {
               startFragment(OnboardFragment.newInstance());
            } else {
                Log.i("PASSOU", "LoguinActivity - onCreate");

                AppCuritiba.usuario = new Usuario("");
                startFragment(LoginFragment.newInstance());
            }

        }
    }

    /**
     * The incoming user takes versaoValida, loginEcidadaoValido and sessaoCidadao from the current
     * global user, so those values survive the swap. A placeholder is created when none exists so
     * those reads do not fail.
     */
    public synchronized void setUsuarioLogado(Usuario usuario) {
        Log.i("PASSOU", "LoginActivity setUsuarioLogado: " + usuario.toString());

        // Inicialização da variável estática

        if(AppCuritiba.usuario == null) {
            AppCuritiba.usuario = new Usuario(null);
        }
        // Atribuição de valor
        usuario.versaoValida = AppCuritiba.usuario.versaoValida;
        usuario.loginEcidadaoValido = AppCuritiba.usuario.loginEcidadaoValido;
        usuario.sessaoCidadao = AppCuritiba.usuario.sessaoCidadao;

        AppCuritiba.usuario = usuario;

    }

}
