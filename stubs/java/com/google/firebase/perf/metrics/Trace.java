// Plain stand-in for a Firebase Performance trace (Google's cloud service, not served), so the code
// can run under Robolectric. start and stop do nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    private final String nome;

    public Trace(String nome) {
        this.nome = nome;
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    public String toString() {
        return nome;
    }
}
