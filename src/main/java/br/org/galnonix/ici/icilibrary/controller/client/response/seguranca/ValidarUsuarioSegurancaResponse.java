/*
 * Response to the user validation call, adding dataNascimento and documento strings; its CLASSE
 * value is the same as the one the matching request reports.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.seguranca;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class ValidarUsuarioSegurancaResponse extends Response {

    public static final String  CLASSE             = "Usuario";

    public String               dataNascimento;
    public String               documento;
}
