/*
 * Holds a municipal registration, a document type and a number for a Request whose getClassName
 * returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.tributo;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class TributoISSRequest implements Request {

    public int usuarioId;
    public String inscricaoMunicipal;
    public int tipoDocumento;
    public String numero;
    public String dataPagamento;

    /**
     * usuarioId and dataPagamento are not set here, so they stay 0 and null until a caller assigns
     * them directly.
     */
    public TributoISSRequest(String inscricaoMunicipal, int tipoDocumento, String numero) {
        this.inscricaoMunicipal = inscricaoMunicipal;
        this.tipoDocumento = tipoDocumento;
        this.numero = numero;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
