// Small replacement for agendacalendarview's calendar (outside code not served; the app used a fork),
// so the code runs under Robolectric: a month grid made in code over the list of the month's events.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.github.tibolte.agendacalendarview.utils.BusProvider;
import com.github.tibolte.agendacalendarview.utils.Events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AgendaCalendarView extends LinearLayout implements BusProvider.Ouvinte {

    static final int COR_SELECAO = 0xFFBBDEFB;

    public AgendaView mAgendaView;

    private TextView txtMes;
    private TextView btnAnterior;
    private TextView btnProximo;
    private LinearLayout grade;
    private int filhosProprios;

    private CalendarPickerController controller;
    private CalendarManager manager;
    private Locale locale = Locale.getDefault();
    /** First day of the month shown. */
    private Calendar mes;

    public AgendaCalendarView(Context context) {
        super(context);
        montar();
        mAgendaView.prepararLista(this);
    }

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        montar();
    }

    /**
     * The stub builds a header, a month grid and the agenda list in code; the public
     * AgendaCalendarView inflates its own layout, with a week-by-week calendar above the agenda
     * list and no buttons for the previous or next month.
     */
    private void montar() {
        setOrientation(VERTICAL);

        LinearLayout cabecalho = new LinearLayout(getContext());
        cabecalho.setOrientation(HORIZONTAL);
        cabecalho.setGravity(Gravity.CENTER_VERTICAL);
        btnAnterior = botao("‹", "Mês anterior");
        btnProximo = botao("›", "Próximo mês");
        txtMes = new TextView(getContext());
        txtMes.setGravity(Gravity.CENTER);
        txtMes.setTypeface(null, Typeface.BOLD);
        cabecalho.addView(btnAnterior, new LayoutParams(dp(48), dp(48)));
        cabecalho.addView(txtMes, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cabecalho.addView(btnProximo, new LayoutParams(dp(48), dp(48)));
        btnAnterior.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mesAnterior();
            }
        });
        btnProximo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                proximoMes();
            }
        });
        addView(cabecalho, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grade = new LinearLayout(getContext());
        grade.setOrientation(VERTICAL);
        addView(grade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mAgendaView = new AgendaView(getContext());
        addView(mAgendaView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        filhosProprios = getChildCount();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > filhosProprios) {
            View filho = getChildAt(filhosProprios);
            removeViewAt(filhosProprios);
            mAgendaView.addView(filho, filho.getLayoutParams());
        }
        mAgendaView.prepararLista(this);
    }

    /**
     * Shows the month of today (kept within min..max) with today selected, and tells the controller
     * that month's title. swipeRefresh, if given, only pulls while the list is at its top.
     */
    public void init(Calendar minDate, Calendar maxDate, Locale locale, CalendarPickerController controller,
                     SwipeRefreshLayout swipeRefresh) {
        this.locale = locale != null ? locale : Locale.getDefault();
        this.controller = controller;
        this.manager = CalendarManager.getInstance(getContext());
        manager.definirIntervalo(minDate, maxDate, this.locale);
        mAgendaView.calendarManager = manager;
        mAgendaView.ligarRefresh(swipeRefresh);

        Date hoje = limitar(CalendarManager.inicioDoDia(new Date()).getTime());
        mostrarMes(hoje, true);
        mAgendaView.rolarPara(hoje);
    }

    /** Where the calendar is now, to hand back through mAgendaView.position. */
    public CalendarScrollViewPosition getScrollViewPosition() {
        CalendarScrollViewPosition posicao = new CalendarScrollViewPosition();
        if (mes != null) {
            posicao.mes = mes.getTimeInMillis();
        }
        if (manager != null && manager.getSelectedDay() != null) {
            posicao.diaSelecionado = manager.getSelectedDay().getDate().getTime();
        }
        posicao.posicaoLista = mAgendaView.getPrimeiraVisivel();
        posicao.topo = mAgendaView.getTopoPrimeiraVisivel();
        return posicao;
    }

    /** A tap on a day: it is selected (changing month if needed) and the controller told. */
    public void selecionarDia(Date dia) {
        if (manager == null) {
            return;
        }
        Date escolhido = CalendarManager.inicioDoDia(dia).getTime();
        if (!dentroDoIntervalo(escolhido)) {
            return;
        }
        if (!AgendaView.mesmoMes(escolhido, mes)) {
            mostrarMes(escolhido, false);
        } else {
            manager.selecionarDia(escolhido);
            atualizar();
        }
        mAgendaView.rolarPara(escolhido);
        if (controller != null) {
            controller.onDaySelected(manager.getSelectedDay());
        }
    }

    public void proximoMes() {
        mudarMes(1);
    }

    public void mesAnterior() {
        mudarMes(-1);
    }

    /** For tests: the first day of the month shown. */
    public Calendar getMesExibido() {
        return mes == null ? null : (Calendar) mes.clone();
    }

    void escolherEvento(BaseEventCalendar evento) {
        if (controller != null) {
            controller.onEventSelected(evento);
        }
    }

    @Override
    public void onEvento(Object evento) {
        if (!(evento instanceof Events.EventsFetched)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mostrarEventosCarregados();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mostrarEventosCarregados();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.getInstance(false).registrar(this);
        if (manager != null) {
            atualizar();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.getInstance(false).remover(this);
        super.onDetachedFromWindow();
    }

    /** Reopens where mAgendaView.position says, if set, then shows the loaded events. */
    private void mostrarEventosCarregados() {
        if (manager == null) {
            return;
        }
        CalendarScrollViewPosition posicao = mAgendaView.position;
        mAgendaView.position = null;
        if (posicao != null && posicao.diaSelecionado != 0) {
            Date dia = limitar(new Date(posicao.diaSelecionado));
            if (!AgendaView.mesmoMes(dia, mes)) {
                mostrarMes(dia, true);
            } else {
                manager.selecionarDia(dia);
                atualizar();
            }
            mAgendaView.rolarPara(posicao.posicaoLista, posicao.topo);
        } else {
            atualizar();
            if (manager.getSelectedDay() != null) {
                mAgendaView.rolarPara(manager.getSelectedDay().getDate());
            }
        }
    }

    private void mudarMes(int meses) {
        if (mes == null) {
            return;
        }
        Calendar novo = (Calendar) mes.clone();
        novo.add(Calendar.MONTH, meses);
        Date hoje = CalendarManager.inicioDoDia(new Date()).getTime();
        Date dia = AgendaView.mesmoMes(hoje, novo) ? hoje : novo.getTime();
        if (!AgendaView.mesmoMes(limitar(dia), novo)) {
            return;
        }
        mostrarMes(limitar(dia), true);
        mAgendaView.rolarPara(manager.getSelectedDay().getDate());
    }

    /** Shows the month of dia with dia selected, then tells the controller the month's title. */
    private void mostrarMes(Date dia, boolean avisar) {
        Calendar novo = CalendarManager.inicioDoDia(dia);
        novo.set(Calendar.DAY_OF_MONTH, 1);
        boolean mudou = mes == null || novo.getTimeInMillis() != mes.getTimeInMillis();
        mes = novo;
        manager.selecionarDia(dia);
        atualizar();
        if (mudou || avisar) {
            if (controller != null) {
                controller.onChangeMonth(getTituloMes());
            }
        }
    }

    private String getTituloMes() {
        String titulo = new SimpleDateFormat("MMMM yyyy", locale).format(mes.getTime());
        return Character.toUpperCase(titulo.charAt(0)) + titulo.substring(1);
    }

    /** Redraws the month grid and the list from the manager. */
    private void atualizar() {
        if (mes == null) {
            return;
        }
        txtMes.setText(getTituloMes());
        List<BaseEventCalendar> doMes = new ArrayList<>();
        Set<Integer> diasComEvento = new HashSet<>();
        Calendar dataEvento = Calendar.getInstance();
        for (BaseEventCalendar evento : manager.getEventos()) {
            if (AgendaView.mesmoMes(evento.getDataInicio(), mes)) {
                doMes.add(evento);
                dataEvento.setTime(evento.getDataInicio());
                diasComEvento.add(dataEvento.get(Calendar.DAY_OF_MONTH));
            }
        }
        desenharGrade(diasComEvento);
        mAgendaView.mostrar(doMes, locale);

        Calendar anterior = (Calendar) mes.clone();
        anterior.add(Calendar.DAY_OF_MONTH, -1);
        Calendar proximo = (Calendar) mes.clone();
        proximo.add(Calendar.MONTH, 1);
        btnAnterior.setEnabled(manager.getMinimo() == null || !anterior.before(manager.getMinimo()));
        btnProximo.setEnabled(manager.getMaximo() == null || !proximo.after(manager.getMaximo()));
    }

    private void desenharGrade(Set<Integer> diasComEvento) {
        grade.removeAllViews();
        Calendar semana = Calendar.getInstance(locale);
        int primeiroDiaSemana = semana.getFirstDayOfWeek();

        LinearLayout nomes = linha();
        SimpleDateFormat formatoDia = new SimpleDateFormat("EEEEE", locale);
        Calendar diaSemana = (Calendar) mes.clone();
        while (diaSemana.get(Calendar.DAY_OF_WEEK) != primeiroDiaSemana) {
            diaSemana.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < 7; i++) {
            TextView nome = celula(formatoDia.format(diaSemana.getTime()).toUpperCase(locale));
            nome.setAlpha(0.6f);
            nomes.addView(nome, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            diaSemana.add(Calendar.DAY_OF_MONTH, 1);
        }
        grade.addView(nomes);

        Date selecionado = manager.getSelectedDay() != null ? manager.getSelectedDay().getDate() : null;
        Date hoje = CalendarManager.inicioDoDia(new Date()).getTime();
        int vazios = (mes.get(Calendar.DAY_OF_WEEK) - primeiroDiaSemana + 7) % 7;
        int diasNoMes = mes.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout linha = linha();
        for (int i = 0; i < vazios; i++) {
            linha.addView(celula(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        Calendar dia = (Calendar) mes.clone();
        for (int numero = 1; numero <= diasNoMes; numero++) {
            dia.set(Calendar.DAY_OF_MONTH, numero);
            final Date data = dia.getTime();
            boolean comEvento = diasComEvento.contains(numero);
            TextView celula = celula(comEvento ? numero + "\n•" : numero + "\n");
            celula.setTag(new DayItem(data));
            if (comEvento) {
                celula.setTypeface(null, Typeface.BOLD);
            }
            if (data.equals(hoje)) {
                celula.setTextColor(Color.rgb(0x15, 0x65, 0xC0));
            }
            if (data.equals(selecionado)) {
                celula.setBackgroundColor(COR_SELECAO);
            }
            if (dentroDoIntervalo(data)) {
                celula.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selecionarDia(data);
                    }
                });
            } else {
                celula.setEnabled(false);
                celula.setAlpha(0.3f);
            }
            linha.addView(celula, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (linha.getChildCount() == 7) {
                grade.addView(linha);
                linha = linha();
            }
        }
        if (linha.getChildCount() > 0) {
            while (linha.getChildCount() < 7) {
                linha.addView(celula(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            grade.addView(linha);
        }
    }

    private boolean dentroDoIntervalo(Date dia) {
        Calendar minimo = manager.getMinimo();
        Calendar maximo = manager.getMaximo();
        return (minimo == null || !dia.before(minimo.getTime())) && (maximo == null || !dia.after(maximo.getTime()));
    }

    private Date limitar(Date dia) {
        Calendar minimo = manager.getMinimo();
        Calendar maximo = manager.getMaximo();
        if (minimo != null && dia.before(minimo.getTime())) {
            return minimo.getTime();
        }
        if (maximo != null && dia.after(maximo.getTime())) {
            return maximo.getTime();
        }
        return dia;
    }

    private LinearLayout linha() {
        LinearLayout linha = new LinearLayout(getContext());
        linha.setOrientation(HORIZONTAL);
        return linha;
    }

    private TextView celula(String texto) {
        TextView celula = new TextView(getContext());
        celula.setText(texto);
        celula.setGravity(Gravity.CENTER);
        celula.setPadding(0, dp(4), 0, dp(4));
        return celula;
    }

    private TextView botao(String texto, String descricao) {
        TextView botao = celula(texto);
        botao.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        botao.setContentDescription(descricao);
        return botao;
    }

    private int dp(int valor) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics());
    }
}
