/*
 * Client exception that adds title, subtitle and extra-message fields, which the constructor
 * leaves null for the thrower to fill.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;

public class ECidadaoBaseClientException extends BaseClientException {

    public String titulo;

    public String subtitulo;

    public String mensagemComplementar;

    public ECidadaoBaseClientException(String message) {
        super(message);
    }

}
