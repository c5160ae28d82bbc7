/*
 * Holds one event's data and turns its start timestamp into display text: first a full
 * day/month/year date, then a short day plus capitalised month name in Brazilian Portuguese built
 * from that first result.
 */
package br.org.galnonix.ici.appcuritiba.model.guiaEvento;

import android.util.Log;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Evento {

    public int id;
    public String nomeEvento;
    public String data;
    public String nomeLocal;
    public String endereco;
    public String imagemCategoria;
    public String nomeCategoria;
    public int categoriaId;
    public boolean esgotado;
    public String dataPublicacao;
    public String imagem;
    public String textoDestaque;
    public String urlAmigavel;
    public String dataInicio;
    public boolean cancelado;
    public String equipamentoUrbano;

    //coloca o dia e o mes no formato "03/06/2017"
    public String getStringDataInicio(){
        // Expects dataInicio shaped like "2017-06-03T10:15:00", which becomes "03/06/2017"; any
        // other shape raises a RuntimeException wrapping the ParseException.
        SimpleDateFormat formatoInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date tmpData = null;

        try {
            tmpData = formatoInput.parse(dataInicio);

            SimpleDateFormat formatoOutput = new SimpleDateFormat("dd/MM/yyyy");

            return formatoOutput.format(tmpData);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    //transforma a data para o formato "01/Jan"
    public String getDataFormatada(){
        String dataFormatada = "";

        // Called outside the try below, so a bad dataInicio propagates as a RuntimeException
        // instead of yielding the empty string.
        String data = getStringDataInicio();

        if(Util.temValor(data)){
            try{
                SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                Date tmpData = input.parse(data);

                Locale pt = new Locale("pt","BR");
                String diaMes = new SimpleDateFormat("MMM", pt).format(tmpData);
                SimpleDateFormat formatoOutput = new SimpleDateFormat("dd'/'MMM", pt);
                String formatado = formatoOutput.format(tmpData);

                // Example: if MMM yields "jun." for June 3, formatado is "03/jun.", the month
                // becomes "Jun.", and removing every dot gives "03/Jun".
                String mesCapitalizado = "" + diaMes.substring(0,1).toUpperCase() + diaMes.substring(1).toLowerCase() + "";
                dataFormatada = formatado.replace(diaMes, mesCapitalizado).replace(".","");
            }catch (Exception e) {
                Log.i("erro converter data",e.getMessage());
                dataFormatada = "";
            }
        }

        return dataFormatada;
    }
}
