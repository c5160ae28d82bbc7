/*
 * Wraps one observation string set by the constructor and does not implement Request.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

public class SolicitarCancelamentoRequest {

    public String observacao;

    public SolicitarCancelamentoRequest(String observacao) {
        this.observacao = observacao;
    }
}
