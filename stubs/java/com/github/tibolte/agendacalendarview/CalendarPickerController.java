// Part of a small replacement for agendacalendarview (outside code that isn't served; the project used
// a fork of it), so the code can run under Robolectric: what the calendar tells its screen.
package com.github.tibolte.agendacalendarview;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.github.tibolte.agendacalendarview.models.DayItem;

public interface CalendarPickerController {

    /** A day was tapped in the calendar or in the list. */
    void onDaySelected(DayItem dayItem);

    /** An event was tapped in the list. */
    void onEventSelected(BaseEventCalendar event);

    /** The calendar shows another month (also once at init); the argument is its title, e.g. "Março 2025". */
    void onChangeMonth(String titulo);
}
