// Small replacement for agendacalendarview's event (outside code not served; the app's fork carries the
// app's fields), so the code runs under Robolectric: the Gson target of portal events and courses.
package com.github.tibolte.agendacalendarview.models;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseEventCalendar extends Multimedia {

    public String nome;
    public String titulo;
    public String descricao;
    public String eventoTema;
    public String horario;
    public String logradouro;
    public String local;
    public String linkCompartilhamento;
    public String dataInicio;
    public String dataFim;
    public boolean ead;
    public boolean isCurso;
    public int gradeId;

    public BaseEventCalendar() {
    }

    /** dataInicio (dd/MM/yyyy, as EventosResponse reads it) as a date; null when empty or unreadable. */
    public Date getDataInicio() {
        return DataUtil.formatarDataPadraoParaDate(dataInicio);
    }

    /** {day, month name} in Brazilian Portuguese, e.g. {"05", "março"}; empty when there is no date. */
    public String[] getDiaMesFormato2() {
        Date data = getDataInicio();
        if (data == null) {
            return new String[0];
        }
        Locale ptBr = new Locale("pt", "BR");
        return new String[]{new SimpleDateFormat("dd", ptBr).format(data), new SimpleDateFormat("MMMM", ptBr).format(data)};
    }
}
