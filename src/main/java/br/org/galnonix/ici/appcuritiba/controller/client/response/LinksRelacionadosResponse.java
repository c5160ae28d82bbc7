/*
 * A response that adds a link and its subject text to the library base Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class LinksRelacionadosResponse extends br.org.galnonix.ici.icilibrary.controller.client.response.Response {
    public String link;
    public String assunto;
}
