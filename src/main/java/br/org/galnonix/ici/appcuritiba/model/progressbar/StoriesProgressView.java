/*
 * A progress strip driven by time, not by an animator. A Handler on the main looper reposts the
 * tique Runnable about every 16 ms, and each run computes the fill from elapsed uptime, so
 * progress follows the clock and not the number of ticks. The fields andando, pausado, decorrido
 * and inicio are the state shared by startStories, pause, resume and destroy. atual indexes barras
 * and moves only when a bar fills. Call setStoriesCount before startStories, which does nothing
 * when there are no bars.
 */
package br.org.galnonix.ici.appcuritiba.model.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Barras de progresso dos stories, uma por item, lado a lado. Só a barra do item atual anda,
 * durante storyDuration; ao encher, o item atual passa ao seguinte e o listener ouve onNext, ou
 * onComplete (com isComplete = true) quando era a última.
 *
 * startStories() começa a barra do item atual do zero; destroy() para a animação sem mudar de
 * item, e pause()/resume() a seguram e a soltam.
 */
public class StoriesProgressView extends LinearLayout {

    /**
     * Bars run from 0 to 1000 rather than 0 to 100, so the fill moves in finer steps on long
     * items.
     */
    private static final int MAXIMO = 1000;
    private static final long DURACAO_PADRAO = 10000L;
    /**
     * About one display frame at 60 Hz; this delay only sets how often the bar redraws, not how
     * fast it fills.
     */
    private static final long QUADRO = 16L;

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    /** Fica true quando a última barra enche; quem usa volta a false para seguir mostrando. */
    public boolean isComplete;

    private final List<ProgressBar> barras = new ArrayList<>();
    private StoriesListener storiesListener;
    private long storyDuration = DURACAO_PADRAO;
    private int atual = 0;
    /**
     * Bound to the main looper, so tique and the listener callbacks it triggers run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** A barra atual anda; pausado = parada por pause(), à espera de resume(). */
    private boolean andando, pausado;
    /** Tempo já andado antes da última retomada, e quando ela foi. */
    private long decorrido, inicio;

    public StoriesProgressView(Context context) {
        super(context);
        init();
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoriesProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Refaz as barras, todas vazias, e volta ao primeiro item.
     */
    public void setStoriesCount(int quantidade) {
        // Stops any running tick first, so an old Runnable never reaches into the new bar list.
        destroy();
        removeAllViews();
        barras.clear();
        // 2 dp converted to pixels with the screen density: at density 2.75 that is 5.5, rounded
        // to 6 px on each side.
        int margem = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < quantidade; i++) {
            ProgressBar barra = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            barra.setMax(MAXIMO);
            barra.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
            barra.setProgressBackgroundTintList(ColorStateList.valueOf(0x66FFFFFF));
            // Width 0 with weight 1 shares the row equally among the bars.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(margem, 0, margem, 0);
            addView(barra, params);
            barras.add(barra);
        }
        atual = 0;
        isComplete = false;
    }

    /**
     * Duração, em milissegundos, das próximas barras; zero ou menos (vídeo sem duração conhecida)
     * usa 10 segundos.
     */
    public void setStoryDuration(long duracao) {
        this.storyDuration = duracao > 0 ? duracao : DURACAO_PADRAO;
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    /**
     * Anima a barra do item atual do zero; as anteriores ficam cheias e as seguintes vazias. Depois
     * de a última encher, se isComplete voltou a false, recomeça da primeira.
     */
    public void startStories() {
        if (barras.isEmpty()) {
            return;
        }
        destroy();
        // Wraps around only when the last bar is already full and the caller has cleared
        // isComplete. For example, with 3 bars, atual at 2 and bar 2 at 1000, the next start
        // returns to the first item.
        if (!isComplete && atual == barras.size() - 1 && barras.get(atual).getProgress() == MAXIMO) {
            atual = 0;
        }
        for (int i = 0; i < barras.size(); i++) {
            // Redraws every bar from atual, so a restart after onNext shows the finished items as
            // full.
            barras.get(i).setProgress(i < atual ? MAXIMO : 0);
        }
        // decorrido is zeroed, so a start always runs the current item from zero, even if it had
        // been paused midway.
        decorrido = 0;
        inicio = SystemClock.uptimeMillis();
        andando = true;
        handler.post(tique);
    }

    /**
     * Um passo da barra atual, a cada quadro, pelo tempo passado desde o início (menos as pausas).
     */
    private final Runnable tique = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is the banked paused time plus the time since the last start or resume;
            // for example, 3000 ms before a pause plus 2500 ms since resume gives 5500 ms.
            long tempo = decorrido + SystemClock.uptimeMillis() - inicio;
            if (tempo >= storyDuration) {
                // Sets exactly the maximum rather than a value computed from a time that has
                // passed the duration.
                barras.get(atual).setProgress(MAXIMO);
                andando = false;
                // No new tick is posted; the next bar waits for another startStories call.
                terminouItem();
                return;
            }
            // Multiplies before dividing in long arithmetic to keep precision; for example, 5500 ×
            // 1000 / 10000 = 550.
            barras.get(atual).setProgress((int) (tempo * MAXIMO / storyDuration));
            handler.postDelayed(this, QUADRO);
        }
    };

    private void terminouItem() {
        // atual advances before onNext, so a startStories call made from onNext animates the next
        // bar.
        if (atual < barras.size() - 1) {
            atual++;
            if (storiesListener != null) {
                storiesListener.onNext();
            }
        } else {
            // atual stays on the last bar, which is what lets startStories wrap once isComplete is
            // cleared.
            isComplete = true;
            if (storiesListener != null) {
                storiesListener.onComplete();
            }
        }
    }

    public void pause() {
        // Only a running bar can be paused; a second pause, or a pause before any start, changes
        // nothing.
        if (andando) {
            handler.removeCallbacks(tique);
            // Banks the time run so far, so resume continues from the same fill.
            decorrido += SystemClock.uptimeMillis() - inicio;
            andando = false;
            pausado = true;
        }
    }

    public void resume() {
        // Only a bar stopped by pause resumes; destroy clears pausado, so resume after destroy
        // does nothing.
        if (pausado) {
            pausado = false;
            andando = true;
            // A fresh inicio leaves the paused interval out of the elapsed time.
            inicio = SystemClock.uptimeMillis();
            handler.post(tique);
        }
    }

    /**
     * Para a barra que anda sem avisar o listener; ela fica onde estava.
     */
    public void destroy() {
        handler.removeCallbacks(tique);
        andando = false;
        pausado = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending ticks, so the Handler stops driving a detached view.
        destroy();
        super.onDetachedFromWindow();
    }
}
