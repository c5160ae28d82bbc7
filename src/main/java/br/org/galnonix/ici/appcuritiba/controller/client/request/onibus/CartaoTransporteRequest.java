/*
 * A Request that carries only a cpf, set by the constructor; getClassName returns "Cartao", the
 * same value CartaoRequest returns.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CartaoTransporteRequest implements Request {

    private final static String CLASSE = "Cartao";

    public String cpf;

    public CartaoTransporteRequest(String cpf) {
        this.cpf = cpf;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
