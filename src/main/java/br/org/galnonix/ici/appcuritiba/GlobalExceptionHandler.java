/*
 * Logs every uncaught thread exception, records it in Firebase Crashlytics, then hands it to the
 * handler given at construction, if one was given.
 */
package br.org.galnonix.ici.appcuritiba;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public GlobalExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Log a exceção
        Log.e("GlobalExceptionHandler", "Erro capturado:", e);

        // Envia a exceção para o Crashlytics
        FirebaseCrashlytics.getInstance().recordException(e);

        // Se houver um handler padrão, chame-o
        if (defaultHandler != null) {
            // Delegating afterwards keeps the previously installed handler's behaviour. With a
            // null handler, the exception is only logged and recorded.
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
