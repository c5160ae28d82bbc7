/*
 * Event record from the portal. It holds text fields for place, theme, time and dates, plus
 * getDiaMes to show the start date as a day and a month.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classe auxiliar no consumo de dados externos
 */
public class EventosResponse extends Multimedia {

    public int codigoExterno;
    public String descricao;
    public String nome;
    public String bairro;
    public String diaSemana;
    public String eventoTema;
    public String horario;
    public String logradouro;
    public String dataInicio;
    public String dataFim;
    public String local;
    public String linkCompartilhamento;
    public String regional;

    public EventosResponse() {
    }

    /**
     * Parses dataInicio with DataUtil's standard pattern and returns the day as two digits and the
     * Portuguese month abbreviation in upper case. For the 5th of any month, the first element is
     * "05".
     */
    public String[] getDiaMes() {
        Date data = DataUtil.formatarDataPadraoParaDate(dataInicio);
        SimpleDateFormat dateDia = new SimpleDateFormat("dd", new Locale("pt", "br"));
        SimpleDateFormat dateMes = new SimpleDateFormat("MMM", new Locale("pt", "br"));

        return new String[]{dateDia.format(data), dateMes.format(data).toUpperCase()};
    }
}
