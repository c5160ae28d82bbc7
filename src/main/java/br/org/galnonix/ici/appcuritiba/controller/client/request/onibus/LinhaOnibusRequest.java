/*
 * Holds a line name and an optional user code, which the one-argument constructor leaves null; the
 * class does not implement Request.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

public class LinhaOnibusRequest {

    public String linha;
    public Integer
            codigoUsuario;

    public LinhaOnibusRequest(String linha) {
        this.linha = linha;
    }

    public LinhaOnibusRequest(String linha, Integer codigoUsuario) {
        this.linha = linha;
        this.codigoUsuario = codigoUsuario;
    }
}
