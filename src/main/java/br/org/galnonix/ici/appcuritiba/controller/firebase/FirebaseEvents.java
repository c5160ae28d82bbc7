/*
 * Sends screen views and item-view events to Firebase Analytics through the shared
 * AppCuritiba.mFirebaseAnalytics instance. Both methods do nothing while that instance is null,
 * and both echo what they log to standard output.
 */
package br.org.galnonix.ici.appcuritiba.controller.firebase;

import android.os.Bundle;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.model.usuario.Usuario;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvents {

    /**
     * Event identifiers; setScreenEvent stores whichever one it receives as the ITEM_ID parameter.
     */
    public static final String EVENT_SALDO_CARTAO_TRANSPORTE = "SALDO_CARTAO_TRANSPORTE_ANDROID";
    public static final String EVENT_TRAJETO_ONIBUS = "TRAJETO_ONIBUS_ANDROID";
    public static final String EVENT_HORARIO_ONIBUS = "HORARIO_ONIBUS_ANDROID";
    public static final String EVENT_VEICULO_LINHA_ONIBUS = "VEICULO_LINHA_ONIBUS_ANDROID";

    /**
     * Passes tela as the screen name with a null class override, so only the name is set.
     */
    public static void setCurrentScreen(BaseActivity activity, String tela) {

        if (AppCuritiba.mFirebaseAnalytics != null) {
            AppCuritiba.mFirebaseAnalytics.setCurrentScreen(activity, tela, null);
            System.out.println("Log Tela: " + tela);
        }
    }

    /**
     * Logs a VIEW_ITEM event with event as ITEM_ID, descricao as ITEM_NAME and the user's
     * documento under a custom DOCUMENTO key. Whenever analytics is set, usuario must not be null,
     * or reading usuario.documento throws NullPointerException.
     */
    public static void setScreenEvent(String descricao, String event, Usuario usuario) {
        if (AppCuritiba.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, descricao);
            bundle.putString("DOCUMENTO", usuario.documento);
            AppCuritiba.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            System.out.println("Log tela evento: " + descricao + " - " + event + " - "+ usuario.documento);
        }
    }
}
