// Small replacement for agendacalendarview (outside code not served; the app used a fork), so the code
// runs under Robolectric: the one shared store of the loaded events and of the selected day.
package com.github.tibolte.agendacalendarview;

import android.content.Context;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.github.tibolte.agendacalendarview.models.DayItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarManager {

    private static CalendarManager instancia;

    private final List<BaseEventCalendar> eventos = new ArrayList<>();
    private Calendar minimo;
    private Calendar maximo;
    private Locale locale = Locale.getDefault();
    private DayItem diaSelecionado;

    private CalendarManager() {
    }

    /** Creates the shared manager on first use. */
    public static synchronized CalendarManager getInstance(Context context) {
        if (instancia == null) {
            instancia = new CalendarManager();
        }
        return instancia;
    }

    /** The shared manager, or null before getInstance(Context) was called. */
    public static synchronized CalendarManager getInstance() {
        return instancia;
    }

    /** Replaces the events; those without a readable start date are left out. May run off the main thread. */
    public synchronized void loadEvents(List<BaseEventCalendar> events) {
        eventos.clear();
        if (events != null) {
            for (BaseEventCalendar evento : events) {
                if (evento != null && evento.getDataInicio() != null) {
                    eventos.add(evento);
                }
            }
        }
        Collections.sort(eventos, new Comparator<BaseEventCalendar>() {
            @Override
            public int compare(BaseEventCalendar a, BaseEventCalendar b) {
                return a.getDataInicio().compareTo(b.getDataInicio());
            }
        });
    }

    public synchronized DayItem getSelectedDay() {
        return diaSelecionado;
    }

    synchronized void definirIntervalo(Calendar minimo, Calendar maximo, Locale locale) {
        this.minimo = inicioDoDia(minimo.getTime());
        this.maximo = inicioDoDia(maximo.getTime());
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    synchronized void selecionarDia(Date dia) {
        diaSelecionado = new DayItem(inicioDoDia(dia).getTime());
    }

    /** The loaded events in start order. */
    synchronized List<BaseEventCalendar> getEventos() {
        return new ArrayList<>(eventos);
    }

    synchronized Calendar getMinimo() {
        return minimo == null ? null : (Calendar) minimo.clone();
    }

    synchronized Calendar getMaximo() {
        return maximo == null ? null : (Calendar) maximo.clone();
    }

    synchronized Locale getLocale() {
        return locale;
    }

    static Calendar inicioDoDia(Date data) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        calendario.set(Calendar.HOUR_OF_DAY, 0);
        calendario.set(Calendar.MINUTE, 0);
        calendario.set(Calendar.SECOND, 0);
        calendario.set(Calendar.MILLISECOND, 0);
        return calendario;
    }
}
