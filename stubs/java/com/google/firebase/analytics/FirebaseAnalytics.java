// Plain stand-in for Firebase Analytics, which is Google's cloud service and not served in full, so
// the code can run under Robolectric. Events are only written to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instancia;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instancia == null) {
            instancia = new FirebaseAnalytics();
        }
        return instancia;
    }

    /**
     * Events only go to Logcat here, whereas Firebase Analytics records them for upload to its
     * service.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "evento " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "tela " + screenName);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }
}
