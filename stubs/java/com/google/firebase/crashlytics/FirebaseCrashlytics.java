// Plain stand-in for Firebase Crashlytics, which is Google's cloud service and not served in full, so
// the code can run under Robolectric. Recorded exceptions are only written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instancia;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instancia == null) {
            instancia = new FirebaseCrashlytics();
        }
        return instancia;
    }

    /**
     * This only writes to Logcat, whereas Crashlytics stores the throwable as a non-fatal report
     * to send.
     */
    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "exceção registrada", throwable);
    }
}
