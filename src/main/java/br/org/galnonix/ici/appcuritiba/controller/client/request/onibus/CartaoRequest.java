/*
 * Bundles a card number, a cpf, a reason id and a reason text into a Request whose getClassName
 * reports the constant "Cartao".
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CartaoRequest implements Request {

    private final static String CLASSE = "Cartao";

    /**
     * All four fields are private and final and are assigned only in the constructor, so they
     * cannot change once the object exists.
     */
    private final String numeroCartao;
    private final String cpf;

    private final int motivoId;
    private final String textoMotivo;

    public CartaoRequest(String numeroCartao, String cpf, int motivoId, String textoMotivo) {
        this.numeroCartao = numeroCartao;
        this.cpf = cpf;
        this.motivoId = motivoId;
        this.textoMotivo = textoMotivo;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
