/*
 * Carries an authentication token and its validity string on a Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.autenticacao;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class Curitiba156AutenticarResponse extends Response {
    public String token;
    public String validade;
}
