/*
 * Adds one boolean, false unless set, to this package's Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class ValidaVersaoResponse extends Response {

    public boolean valida;

}
