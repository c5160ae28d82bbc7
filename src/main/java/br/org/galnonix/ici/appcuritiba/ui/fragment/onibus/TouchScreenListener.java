/*
 * Lets the user resize a panel (changeView) by dragging a handle view (touch). A drag changes the
 * panel's height by the finger's vertical travel, and a near-still tap switches it between closed
 * and fully open. setView must be called to attach the listener. On the first touch, getSize
 * measures the space that caps the panel height, and the height and position fields carry drag
 * state from ACTION_DOWN through MOVE to UP.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class TouchScreenListener implements View.OnTouchListener {

    private static final int TAM_PAINEL_PONTOS = 250;

    private final View changeView;
    private final View touch;
    private final View top;

    private int height = 0, screenSize = 0;
    private float position = 0, start = 0;

    public TouchScreenListener(View changeView, View touch, View top) {
        this.touch = touch;
        this.changeView = changeView;
        this.top = top;
    }

    protected void setView() {
        touch.setOnTouchListener(this);
    }

    private void getSize() {
        if (screenSize == 0) {
            int hmDisplay = Resources.getSystem().getDisplayMetrics().heightPixels;
            int topViewY = (int) (top.getY() + top.getHeight());
            int origin = hmDisplay - changeView.getBottom();
            // origin cancels out, so screenSize is changeView's bottom minus top's bottom edge;
            // for example, a bottom of 1800 with top ending at 300 gives 1500. It is computed only
            // while still 0.
            screenSize = hmDisplay - origin - topViewY;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        getSize();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                height = changeView.getHeight();
                position = (int) event.getRawY();
                start = position;
                break;

            case MotionEvent.ACTION_UP:
                // A tap (almost no movement) toggles the panel between closed and fully open
                if (position - start > -6 && (position - start) < 6) {
                    if (changeView.getHeight() > 10) {
                        changeView.getLayoutParams().height = 0;
                        changeView.requestLayout();
                    } else {
                        changeView.getLayoutParams().height = screenSize - touch.getHeight() - Util.dpToPx(10);
                        changeView.requestLayout();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                float pos = event.getRawY();

                // An upward move (smaller raw Y) grows the panel by the distance moved, and a
                // downward move shrinks it. position then follows the finger, so each MOVE adds
                // only its own step.
                if (position > pos) {
                    height += (int) (position - pos);
                } else {
                    height -= (int) (pos - position);
                }

                position = pos;
                setHeight();
                break;

            default:
                return false;
        }

        return true;
    }

    private void setHeight() {

        // Only the layout height is clamped to 0; the field keeps its negative value, so within
        // the same gesture an upward drag must first make up that distance before the panel grows.
        if (height <= 0) changeView.getLayoutParams().height = 0;
        else {

            if (screenSize > 0) {
                // With a known screenSize, panel plus handle may not exceed it; for example, 1500
                // minus a 100 px handle minus 30 px (10 dp) caps the panel at 1370. Without a
                // screenSize the cap is 250 dp.
                if (height + touch.getHeight() >= screenSize)
                    height = screenSize - touch.getHeight() - Util.dpToPx(10);
            } else if (height >= Util.dpToPx(TAM_PAINEL_PONTOS)) {
                height = Util.dpToPx(TAM_PAINEL_PONTOS);
            }

            changeView.getLayoutParams().height = height;
        }

        changeView.requestLayout();
    }


}
