/*
 * Plain request holder with public cpf, participanteId and token fields, whose getClassName
 * returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AprendereInicioRequest implements Request {

    public String cpf;
    public int participanteId;
    public String token;

    @Override
    public String getClassName() {
        return null;
    }
}
