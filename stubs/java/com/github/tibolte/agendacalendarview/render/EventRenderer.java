// Part of a small replacement for agendacalendarview (outside code that isn't served; the project used
// a fork of it), so the code can run under Robolectric: how one event row is drawn.
package com.github.tibolte.agendacalendarview.render;

import android.view.View;

public interface EventRenderer<T> {

    /** Fills a row inflated from getEventLayout() with the event. */
    void render(View view, T event);

    int getEventLayout();
}
