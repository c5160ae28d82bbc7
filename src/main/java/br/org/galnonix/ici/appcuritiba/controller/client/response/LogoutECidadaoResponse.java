/*
 * Adds mensagem and sucesso, and declares its own codigo field, which hides the inherited codigo.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class LogoutECidadaoResponse extends Response {

    public String codigo;
    public String mensagem;
    public boolean sucesso;
}
