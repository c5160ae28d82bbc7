/*
 * Holds the authentication reply strings (client, secret, the secret's validity and system) on a
 * Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.autenticacao;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class AppCuritibaAutenticarResponse extends Response {
    public String cliente;
    public String secret;
    public String secretValidoAte;
    public String sistema;
}
