/*
 * Request payload whose guid and idAplicativo are public fields the caller fills after
 * construction, with getClassName reporting the value held in CLASSE.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.seguranca;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ValidarUsuarioSegurancaRequest implements Request {
    public static final String  CLASSE         = "Usuario";

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public String  guid;
    public String  idAplicativo;


}
