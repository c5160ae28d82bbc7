/*
 * Static helpers that move from any BaseActivity to the login or main screen and always finish the
 * calling activity. goToLogin first clears the shared login flag and current user; goToMain can
 * carry a push notification as JSON.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.content.Intent;
import android.util.Log;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.request.Notificacao;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.gson.Gson;

public class BaseNavigation {

    public static void goToLogin(BaseActivity from) {
        Log.i("PASSOU", "BaseNavigator - goToLogin");
        Constants.loginOk = false;
        AppCuritiba.usuario = null;
        Intent intent = new Intent(from, LoginActivity.class);

        // Starting login in a new task and clearing the old one keeps back navigation from
        // returning to screens opened while logged in.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        from.startActivity(intent);
        from.finish();
    }

    public static void goToMain(BaseActivity from, Notificacao notificacao) {
        Intent intent = new Intent(from, MainActivity.class);

        if (notificacao != null) {
            // The receiver must read this key and parse the JSON back into Notificacao; with no
            // notification the extra is absent.
            intent.putExtra("NOTIFICACAO_PUSH_PARAM", new Gson().toJson(notificacao));
        }

        from.startActivity(intent);
        from.finish();
    }

    public static void goToMain(BaseActivity from) {
        goToMain(from, null);
    }
}
