/*
 * One park entry with id, name, distance text, occupancy volume and visit id. getClassName returns
 * the fixed label "Parque".
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.parque;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ParqueResponse implements Request  {

    private static final String CLASSE = "Parque";

    public int parqueId;
    public String nomeParque;
    public String distancia;
    public int volumeOcupacao;
    public int parqueVisitaId;

    /**
     * Returns the park name, so a list of these renders as names; a null nomeParque yields null.
     */
    @Override
    public String toString() {
        return nomeParque;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
