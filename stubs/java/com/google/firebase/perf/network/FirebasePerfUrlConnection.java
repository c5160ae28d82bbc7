// Plain stand-in for Firebase Performance's connection wrapper (Google's cloud service, not served),
// so the code can run under Robolectric. It hands back the connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
