/*
 * Holds an authentication reply's fields (client, secret, the secret's validity and system) as
 * plain public strings on a Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.appCuritibaAutenticacao;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class AppCuritibaAutenticarResponse extends Response {
    public String cliente;
    public String secret;
    public String secretValidoAte;
    public String sistema;
}
