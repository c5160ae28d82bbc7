/*
 * Start-screen data for parks: a list of ParqueResponse entries, a tela number and any active
 * check-in. getClassName returns "Parque", the same label that ParqueResponse uses.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.parque;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

import java.util.List;

public class ParqueInicioResponse implements Request  {

    private static final String CLASSE = "Parque";

    public List<ParqueResponse> parques;
    public int tela;
    public ParqueDadosCheckInAtivoResponse dadosCheckInAtivo;


    @Override
    public String getClassName() {
        return CLASSE;
    }
}
