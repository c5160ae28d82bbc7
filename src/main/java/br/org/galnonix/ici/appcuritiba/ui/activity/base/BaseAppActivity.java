/*
 * Takes a notification, given as JSON in the launching intent, into a field before the base
 * activity's own creation runs. It carries the notification through saved state as JSON under the
 * key "notificacao" and hands it out once through getNotificacao.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;

import br.org.galnonix.ici.appcuritiba.controller.client.request.Notificacao;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.gson.Gson;

public class BaseAppActivity  extends BaseActivity  {

    public static final String INTENT_NOTIFICACAO = "NOTIFICACAO_PUSH_PARAM";
    private Notificacao notificacao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Intent extras = getIntent();
        if ( extras != null ){
            Gson gson = new Gson();
            // A missing extra gives a null string, which Gson turns into null, so the field then
            // stays empty.
            notificacao = gson.fromJson(extras.getStringExtra(INTENT_NOTIFICACAO), Notificacao.class);
            getIntent().removeExtra(INTENT_NOTIFICACAO);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Reading clears the field, so only the first caller gets the notification and later calls
     * return null.
     */
    public synchronized Notificacao getNotificacao() {
        Notificacao n = notificacao;
        notificacao = null;
        return n;
    }

    public synchronized void resetParams(){
        notificacao = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            notificacao = gson.fromJson(savedInstanceState.getString("notificacao"), Notificacao.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Gson gson = new Gson();
        // A null field is written as the JSON text "null", which reads back as null on restore.
        savedInstanceState.putString("notificacao", gson.toJson(notificacao));
    }

}
