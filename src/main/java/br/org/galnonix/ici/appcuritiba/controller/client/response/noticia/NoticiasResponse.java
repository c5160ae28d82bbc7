/*
 * News item from the portal that can also be sent as a Request tagged "noticias". getDataFormatada
 * turns its raw timestamp into a display text in Portuguese.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.noticia;

import android.util.Log;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoticiasResponse extends Multimedia implements Request {

    public static final String CLASSE = "noticias";

    public String tituloReduzido;
    public int codigoExterno;
    public String superSintese;
    public String titulo;
    public String texto;
    public String dataHora;
    public String linkCompartilhamento;

    public NoticiasResponse() {
    }

    /**
     * Returns "" when dataHora is empty or does not parse as dd/MM/yyyy HH:mm. Parse errors are
     * only logged.
     */
    public String getDataFormatada(){
        if (Util.temValor(dataHora)) {
            Date date = null;
            try {
                SimpleDateFormat formatDataOriginal = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                date = formatDataOriginal.parse(dataHora);
                Locale locale = new Locale("pt", "BR" );
                SimpleDateFormat formatMes = new SimpleDateFormat("MMMM", locale);

                String mes = formatMes.format(date);

                // The quoted literals add "de" and "às", and HH'h'mm turns 14:30 into 14h30.
                SimpleDateFormat format = new SimpleDateFormat("dd 'de' MMMM 'às' HH'h'mm",locale);

                // The month name is formatted on its own, then replaced by a copy with only its
                // first letter in upper case, so "março" shows as "Março".
                String dataFormatada = format.format(date).replace(mes, mes.substring(0, 1).toUpperCase() + mes.substring(1).toLowerCase());

                return dataFormatada;
            } catch (Exception e) {
                Log.i("erro converter data" ,e.getMessage());
            }
        }
        return "";
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
