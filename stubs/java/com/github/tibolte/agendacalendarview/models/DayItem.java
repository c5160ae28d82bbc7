// Part of a small replacement for agendacalendarview (outside code that isn't served; the project used
// a fork of it), so the code can run under Robolectric: one day of the calendar.
package com.github.tibolte.agendacalendarview.models;

import java.util.Date;

public class DayItem {

    private final Date date;

    public DayItem(Date date) {
        this.date = new Date(date.getTime());
    }

    /** Midnight of the day. */
    public Date getDate() {
        return new Date(date.getTime());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DayItem && ((DayItem) o).date.equals(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "DayItem{" + date + "}";
    }
}
