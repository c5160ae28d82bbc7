// Plain stand-in for Firebase Performance Monitoring, which is Google's cloud service and not served,
// so the code can run under Robolectric. Traces measure nothing and send nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static FirebasePerformance instancia;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instancia == null) {
            instancia = new FirebasePerformance();
        }
        return instancia;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
