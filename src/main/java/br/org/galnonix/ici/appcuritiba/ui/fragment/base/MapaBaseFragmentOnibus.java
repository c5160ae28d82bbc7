/*
 * Bus-map base screen that first offers clicks to BaseFragmentOnibus and falls back to the
 * inherited handler. BuscaLinha repeats a line-search callback on its own background thread,
 * pausing up to 15 seconds between calls. start can wake the thread early, and stop ends the loop.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.view.View;

public abstract class MapaBaseFragmentOnibus
        extends MapaBaseFragmentApp {

    private static final int TEMPO_ESPERA_BUSCA_LINHA = 15;

    @Override
    protected void setActionBar(View view) {
        super.setActionBar(view);
    }

    @Override
    public void onClick(View view) {
        if (!BaseFragmentOnibus.onClickListener(this, view))
            super.onClick(view);
    }

    public class BuscaLinha implements Runnable {

        private final BuscaLinhaOnibusTask listener;
        private boolean running = false;

        public BuscaLinha(BuscaLinhaOnibusTask listener) {
            this.listener = listener;
        }

        /**
         * The first call starts the thread. Later calls while it runs only wake it when
         * permitirIniciar is true, which runs the callback again without waiting out the pause.
         */
        public synchronized void start(boolean permitirIniciar) {
            if (!running) {
                running = true;
                new Thread(this).start();
            } else {
                if (permitirIniciar)
                    goThread();
            }
        }

        /**
         * Clearing the flag and then notifying wakes a waiting thread so the loop ends now rather
         * than after the pause.
         */
        public synchronized void stop() {
            running = false;
            goThread();
        }

        private synchronized void waitThread() {
            try {
                if (running)
                    wait(TEMPO_ESPERA_BUSCA_LINHA * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private synchronized void goThread() {
            notify();
        }

        @Override
        public void run() {
            // The callback runs on this background thread, not the UI thread. Each pass calls it,
            // then waits up to 15 × 1000 = 15000 ms.
            while (running) {
                if (this.listener != null)
                    this.listener.linhaOnibusTask();
                waitThread();
            }
        }
    }

    public interface BuscaLinhaOnibusTask {
        void linhaOnibusTask();
    }
}
