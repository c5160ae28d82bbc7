/*
 * Holds participant id, grade id, token and an ead flag, all set by direct assignment;
 * getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AprendereDetalhesAgendaRequest implements Request {

    public int participanteId;
    public int gradeId;
    public String token;
    public boolean ead;

    @Override
    public String getClassName() {
        return null;
    }
}
