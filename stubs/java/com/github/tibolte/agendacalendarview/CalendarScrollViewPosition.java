// Small replacement for agendacalendarview (outside code not served; the app used a fork), so the code
// runs under Robolectric: where the calendar was, which the screens keep as JSON and hand back.
package com.github.tibolte.agendacalendarview;

public class CalendarScrollViewPosition {

    /** First day of the month shown, in milliseconds. */
    public long mes;
    /** The selected day, in milliseconds. */
    public long diaSelecionado;
    /** First visible row of the event list and its top offset in pixels. */
    public int posicaoLista;
    public int topo;

    public CalendarScrollViewPosition() {
    }
}
