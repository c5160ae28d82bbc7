// Small replacement for agendacalendarview (outside code not served; the app used a fork), so the code
// runs under Robolectric: the list of the month's events by day, beside the screen's "no records" view.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.github.tibolte.agendacalendarview.render.DefaultEventRenderer;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgendaView extends FrameLayout {

    /** Where to reopen; a screen sets it before sending EventsFetched, and it is used once. */
    public CalendarScrollViewPosition position;
    public CalendarManager calendarManager;

    private final EventRenderer<BaseEventCalendar> renderer = new DefaultEventRenderer();
    private final List<Object> linhas = new ArrayList<>();
    private final Adaptador adaptador = new Adaptador();
    private ViewGroup lista;
    private AgendaCalendarView calendario;
    private Locale locale = Locale.getDefault();

    public AgendaView(Context context) {
        super(context);
    }

    /** Takes the screen's list (id agenda_listview) if it gave one, else makes it; likewise its empty view. */
    void prepararLista(AgendaCalendarView calendario) {
        this.calendario = calendario;
        int idLista = idDoApp("agenda_listview");
        View dada = idLista != 0 ? findViewById(idLista) : null;
        if (dada instanceof ViewGroup) {
            lista = (ViewGroup) dada;
        } else {
            ListView listView = new ListView(getContext());
            listView.setId(idLista != 0 ? idLista : View.generateViewId());
            addView(listView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            lista = listView;
        }
        if (lista instanceof AbsListView) {
            AbsListView absListView = (AbsListView) lista;
            absListView.setAdapter(adaptador);
            absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int posicao, long id) {
                    escolher(linhas.get(posicao));
                }
            });
        }

        int idVazio = idDoApp("template_sem_registro");
        if (idVazio != 0 && findViewById(idVazio) == null) {
            FrameLayout vazio = new FrameLayout(getContext());
            vazio.setId(idVazio);
            TextView mensagem = new TextView(getContext());
            int idMensagem = idDoApp("msg_not");
            if (idMensagem != 0) {
                mensagem.setId(idMensagem);
            }
            mensagem.setText("Nenhum registro encontrado.");
            mensagem.setPadding(dp(16), dp(16), dp(16), dp(16));
            vazio.addView(mensagem);
            vazio.setVisibility(GONE);
            addView(vazio, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** While the list is scrolled down, a pull does not refresh. */
    void ligarRefresh(final SwipeRefreshLayout swipeRefresh) {
        if (swipeRefresh != null && lista instanceof AbsListView) {
            ((AbsListView) lista).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int primeiro, int visiveis, int total) {
                    boolean noTopo = primeiro == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
                    swipeRefresh.setEnabled(noTopo);
                }
            });
        }
    }

    /** Shows the month's events, each day with events under a header. */
    void mostrar(List<BaseEventCalendar> eventosDoMes, Locale locale) {
        this.locale = locale;
        linhas.clear();
        Date diaAtual = null;
        for (BaseEventCalendar evento : eventosDoMes) {
            Date dia = CalendarManager.inicioDoDia(evento.getDataInicio()).getTime();
            if (!dia.equals(diaAtual)) {
                linhas.add(dia);
                diaAtual = dia;
            }
            linhas.add(evento);
        }
        if (lista instanceof AbsListView) {
            adaptador.notifyDataSetChanged();
        } else if (lista != null) {
            lista.removeAllViews();
            for (int i = 0; i < linhas.size(); i++) {
                final Object linha = linhas.get(i);
                View vista = adaptador.getView(i, null, lista);
                vista.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        escolher(linha);
                    }
                });
                lista.addView(vista);
            }
        }
    }

    /** Scrolls to the header of the day, or of the next day with events. */
    void rolarPara(Date dia) {
        if (!(lista instanceof AbsListView)) {
            return;
        }
        for (int i = 0; i < linhas.size(); i++) {
            if (linhas.get(i) instanceof Date && !((Date) linhas.get(i)).before(dia)) {
                ((AbsListView) lista).setSelection(i);
                return;
            }
        }
    }

    void rolarPara(int posicao, int topo) {
        if (lista instanceof ListView) {
            ((ListView) lista).setSelectionFromTop(Math.min(posicao, Math.max(0, linhas.size() - 1)), topo);
        }
    }

    int getPrimeiraVisivel() {
        return lista instanceof AbsListView ? ((AbsListView) lista).getFirstVisiblePosition() : 0;
    }

    int getTopoPrimeiraVisivel() {
        return lista instanceof AbsListView && lista.getChildCount() > 0 ? lista.getChildAt(0).getTop() : 0;
    }

    /** For tests: the events listed now, in order. */
    public List<BaseEventCalendar> getEventosExibidos() {
        List<BaseEventCalendar> eventos = new ArrayList<>();
        for (Object linha : linhas) {
            if (linha instanceof BaseEventCalendar) {
                eventos.add((BaseEventCalendar) linha);
            }
        }
        return eventos;
    }

    private void escolher(Object linha) {
        if (calendario == null) {
            return;
        }
        if (linha instanceof BaseEventCalendar) {
            calendario.escolherEvento((BaseEventCalendar) linha);
        } else if (linha instanceof Date) {
            calendario.selecionarDia((Date) linha);
        }
    }

    private int idDoApp(String nome) {
        return getResources().getIdentifier(nome, "id", getContext().getPackageName());
    }

    private int dp(int valor) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics());
    }

    private class Adaptador extends BaseAdapter {

        @Override
        public int getCount() {
            return linhas.size();
        }

        @Override
        public Object getItem(int posicao) {
            return linhas.get(posicao);
        }

        @Override
        public long getItemId(int posicao) {
            return posicao;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int posicao) {
            return linhas.get(posicao) instanceof Date ? 0 : 1;
        }

        @Override
        public View getView(int posicao, View reciclada, ViewGroup pai) {
            Object linha = linhas.get(posicao);
            if (linha instanceof Date) {
                TextView cabecalho = reciclada instanceof TextView ? (TextView) reciclada : new TextView(pai.getContext());
                String texto = new SimpleDateFormat("EEEE, dd 'de' MMMM", locale).format((Date) linha);
                cabecalho.setText(Character.toUpperCase(texto.charAt(0)) + texto.substring(1));
                cabecalho.setTypeface(null, Typeface.BOLD);
                cabecalho.setPadding(dp(16), dp(12), dp(16), dp(4));
                marcarSelecao(cabecalho, (Date) linha);
                return cabecalho;
            }
            View vista = reciclada != null ? reciclada
                    : LayoutInflater.from(pai.getContext()).inflate(renderer.getEventLayout(), pai, false);
            renderer.render(vista, (BaseEventCalendar) linha);
            return vista;
        }

        private void marcarSelecao(TextView cabecalho, Date dia) {
            boolean selecionado = calendarManager != null && calendarManager.getSelectedDay() != null
                    && calendarManager.getSelectedDay().getDate().equals(dia);
            cabecalho.setBackgroundColor(selecionado ? AgendaCalendarView.COR_SELECAO : 0);
        }
    }

    static boolean mesmoMes(Date data, Calendar mes) {
        Calendar outra = Calendar.getInstance();
        outra.setTime(data);
        return outra.get(Calendar.YEAR) == mes.get(Calendar.YEAR) && outra.get(Calendar.MONTH) == mes.get(Calendar.MONTH);
    }
}
