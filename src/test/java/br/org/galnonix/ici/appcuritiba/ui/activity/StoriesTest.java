/*
 * Robolectric tests of the story strip on the home screen and of the full-screen story player it
 * opens. Both tests go through abrirPrimeiroStory. It logs in, waits for the strip to fill, taps
 * the first story and builds FullScreenActivity from the intent MainActivity started. One test
 * advances through the items with the skip view, and the other drags upward over that view.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Os stories do inicio e o player em tela cheia. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    /**
     * As a ClassRule, this single ServidorDeTeste wraps both tests instead of being recreated for
     * each one.
     */
    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    /** Abre o primeiro story da faixa do inicio, como o toque do usuario. */
    private static FullScreenActivity abrirPrimeiroStory() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        View inicio = FluxoDoApp.fragmento(main, MainCardsFragment.class).getView();
        RecyclerView faixa = inicio.findViewById(R.id.rcv_story);
        // The strip is filled after the fragment's view exists, so without this wait getAdapter or
        // getChildAt(0) could still be null.
        FluxoDoApp.esperar(() -> faixa.getAdapter() != null && faixa.getChildCount() > 0);
        assertEquals(2, faixa.getAdapter().getItemCount());
        assertEquals("Parques de Curitiba", ((TextView) faixa.getChildAt(0).findViewById(R.id.name_story)).getText().toString());

        faixa.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching anything, so the activity is
        // built by hand from that intent on the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return FluxoDoApp.abrir(FullScreenActivity.class, intent);
    }

    @Test
    public void storyMostraOPrimeiroItemComUmaBarraPorItemEAvancaAteFechar() throws Exception {
        FullScreenActivity story = abrirPrimeiroStory();
        ViewGroup midia = story.findViewById(R.id.videoView);
        // Ready means the media container holds exactly one ImageView whose drawable has loaded.
        // The first item is therefore shown as an image, not in playerView.
        FluxoDoApp.esperar(() -> midia.getChildCount() == 1 && ((ImageView) midia.getChildAt(0)).getDrawable() != null);
        // There is one progress bar per item, and this story has 2 items.
        assertEquals(2, ((ViewGroup) story.findViewById(R.id.stories)).getChildCount());
        assertEquals(View.VISIBLE, story.findViewById(R.id.ll_saiba_mais).getVisibility());

        // The first skip moves to the second item, which plays in playerView. A second skip past
        // the last item finishes the activity.
        story.findViewById(R.id.skip).performClick();
        assertEquals(View.VISIBLE, story.findViewById(R.id.playerView).getVisibility());
        story.findViewById(R.id.skip).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void deslizarParaCimaAbreOLinkDoStory() throws Exception {
        FullScreenActivity story = abrirPrimeiroStory();
        View skip = story.findViewById(R.id.skip);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=1500 and moves to y=100 50 ms later, an upward drag of 1400
        // px. No ACTION_UP is sent, so the link must open while the move is handled.
        skip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        skip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        Intent link = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.curitiba.pr.gov.br/parques", link.getDataString());
        assertTrue(story.isFinishing());
    }
}
