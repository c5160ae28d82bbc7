/*
 * Holds token, cpf, participant id and a course count as public fields that callers set directly;
 * getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AprendereRequest implements Request {
    public String token;
    public String cpf;
    public int participanteId;
    public int numeroCursos;

    @Override
    public String getClassName() {
        return null;
    }
}
