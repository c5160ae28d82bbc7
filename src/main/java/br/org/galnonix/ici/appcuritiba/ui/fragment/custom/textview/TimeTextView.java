/*
 * Counts down a remaining time held in milliseconds. setTempoRestante stores it, and
 * reScheduleTimer fixes the end instant on the elapsedRealtime clock and starts the ticks. Each
 * tick recomputes what is left from that instant instead of subtracting a second, so delayed ticks
 * cause no drift. A Handler on the main looper posts the ticks; setisCancelRunning saves the time
 * left and stops them, and detaching from the window only drops pending ticks.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Contagem regressiva do tempo de permanência no parque, mostrada como HH:mm:ss e atualizada a
 * cada segundo enquanto corre. O tempo restante chega em minutos, a mesma unidade em que o
 * tempo de permanência é pedido (TempoPermanenciaParque): 90 mostra 01:30:00. Ao chegar a zero
 * fica em 00:00:00 e para.
 */
public class TimeTextView extends AppCompatTextView {

    private static final long UM_SEGUNDO = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Remaining time while stopped; while running, fimEm is what counts, and this field is
     * refreshed only on cancel or on reaching zero.
     */
    private long tempoRestanteMs;
    /** Momento (relógio desde o boot) em que a contagem chega a zero, enquanto ela corre. */
    private long fimEm;
    private boolean isActivityRunning;

    private final Runnable tique = new Runnable() {
        @Override
        public void run() {
            atualizar();
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getisActivityRunning() {
        return isActivityRunning;
    }

    /**
     * Para a contagem; o texto fica no último valor mostrado.
     */
    public void setisCancelRunning() {
        if (isActivityRunning) {
            tempoRestanteMs = Math.max(0, fimEm - SystemClock.elapsedRealtime());
        }
        isActivityRunning = false;
        handler.removeCallbacks(tique);
    }

    /**
     * Minutos que faltam; vale na próxima chamada a reScheduleTimer.
     */
    public void setTempoRestante(int minutos) {
        // Negative minutes count as zero, and the product is computed as a long: 90 gives
        // 5,400,000 ms.
        tempoRestanteMs = Math.max(0, minutos) * 60L * UM_SEGUNDO;
        // While running, the display keeps following fimEm, and the new value only takes effect at
        // reScheduleTimer.
        if (!isActivityRunning) {
            mostrar(tempoRestanteMs);
        }
    }

    /**
     * Mostra o tempo restante e, com iniciar, começa a contagem a partir dele; sem iniciar, só o
     * mostra parado.
     */
    public void reScheduleTimer(boolean iniciar) {
        // Pending ticks are dropped first, so a restart never leaves two tick chains running.
        handler.removeCallbacks(tique);
        fimEm = SystemClock.elapsedRealtime() + tempoRestanteMs;
        // A zero time never starts the countdown; with iniciar false the end instant is set but
        // not used.
        isActivityRunning = iniciar && tempoRestanteMs > 0;
        atualizar();
    }

    private void atualizar() {
        // The clock since boot keeps counting during sleep and ignores changes to the wall clock.
        long restante = isActivityRunning ? Math.max(0, fimEm - SystemClock.elapsedRealtime()) : tempoRestanteMs;
        mostrar(restante);
        if (!isActivityRunning) {
            return;
        }
        if (restante <= 0) {
            tempoRestanteMs = 0;
            isActivityRunning = false;
            return;
        }
        // O próximo tique cai na virada do segundo, para o texto não atrasar.
        long proximo = restante % UM_SEGUNDO;
        handler.postDelayed(tique, proximo == 0 ? UM_SEGUNDO : proximo);
    }

    private void mostrar(long ms) {
        // Arredonda para cima: com 59,5 s restantes ainda aparece 00:01:00 até virar 00:00:59.
        long segundos = (ms + UM_SEGUNDO - 1) / UM_SEGUNDO;
        // Hours are not wrapped: 6000 minutes show as 100:00:00.
        setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", segundos / 3600, (segundos / 60) % 60, segundos % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Fora da tela não há o que atualizar; a contagem segue pelo relógio e volta ao reanexar.
        handler.removeCallbacks(tique);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When reattached while running, the text is recomputed at once and ticking resumes toward
        // the same end instant.
        if (isActivityRunning) {
            handler.removeCallbacks(tique);
            atualizar();
        }
    }
}
