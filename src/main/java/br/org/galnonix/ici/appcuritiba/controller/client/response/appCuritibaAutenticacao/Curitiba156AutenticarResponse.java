/*
 * Carries a token and its validity, both as strings, on a Response subclass.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.appCuritibaAutenticacao;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class Curitiba156AutenticarResponse extends Response {
    public String token;
    public String validade;
}
