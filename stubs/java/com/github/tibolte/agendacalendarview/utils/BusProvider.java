// Small replacement for agendacalendarview (outside code not served; the app used a fork), so the code
// runs under Robolectric: the bus on which the screens tell the calendar that events were loaded.
package com.github.tibolte.agendacalendarview.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusProvider {

    /** Whoever hears what is sent; the calendar views while they are on screen. */
    public interface Ouvinte {
        void onEvento(Object evento);
    }

    private static BusProvider instancia;

    private final List<Ouvinte> ouvintes = new CopyOnWriteArrayList<>();

    private BusProvider() {
    }

    /** The one shared bus. The flag (every caller passes false) changes nothing here. */
    public static synchronized BusProvider getInstance(boolean flag) {
        if (instancia == null) {
            instancia = new BusProvider();
        }
        return instancia;
    }

    /** Delivered at once, on the sender's thread. */
    public void send(Object evento) {
        for (Ouvinte ouvinte : ouvintes) {
            ouvinte.onEvento(evento);
        }
    }

    public void registrar(Ouvinte ouvinte) {
        if (!ouvintes.contains(ouvinte)) {
            ouvintes.add(ouvinte);
        }
    }

    public void remover(Ouvinte ouvinte) {
        ouvintes.remove(ouvinte);
    }
}
