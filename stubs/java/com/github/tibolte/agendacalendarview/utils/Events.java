// Part of a small replacement for agendacalendarview (outside code that isn't served; the project used
// a fork of it), so the code can run under Robolectric: the messages sent on BusProvider.
package com.github.tibolte.agendacalendarview.utils;

public class Events {

    private Events() {
    }

    /** The events were handed to CalendarManager: the calendar shows them. */
    public static class EventsFetched {
        public EventsFetched() {
        }
    }
}
