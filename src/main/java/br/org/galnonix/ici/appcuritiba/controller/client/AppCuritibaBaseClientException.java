/*
 * Adds three public String fields, mensagemComplementar, subtitulo and titulo. The constructor
 * leaves them null for callers to fill.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;

public class AppCuritibaBaseClientException extends BaseClientException {

    public String mensagemComplementar;
    public String subtitulo;
    public String titulo;

    public AppCuritibaBaseClientException(String msg) {
        super(msg);
    }
}
