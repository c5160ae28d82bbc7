/*
 * Data about an active park check-in: success flag, park name, check-in time, visit id, remaining
 * time and occupancy volume. getClassName returns the fixed label "DadosCheckIn".
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.parque;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ParqueDadosCheckInAtivoResponse implements Request  {

    private static final String CLASSE = "DadosCheckIn";

    public boolean sucesso;
    public String nomeParque;
    public String horaCheckin;
    public int parqueVisitaId;
    public int tempoRestante;
    public int volumeOcupacao;

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
