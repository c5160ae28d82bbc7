/*
 * Adds a codigo string to the library Response; ValidaVersaoResponse and LogoutECidadaoResponse
 * extend it.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class Response extends br.org.galnonix.ici.icilibrary.controller.client.response.Response {

    public String codigo;
}
