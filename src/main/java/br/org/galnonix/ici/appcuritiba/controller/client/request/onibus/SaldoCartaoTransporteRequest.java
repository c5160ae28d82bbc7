/*
 * Balance query Request that reports "Usuario" and is built either with cpf alone or with cpf,
 * card number and user code.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class SaldoCartaoTransporteRequest implements Request {

    private final static String CLASSE = "Usuario";

    public String cpf;
    public String numeroCartao;
    public Integer codigoUsuario;

    public SaldoCartaoTransporteRequest(String cpf, String numeroCartao, Integer codigoUsuario) {
        this.cpf = cpf;
        this.numeroCartao = numeroCartao;
        this.codigoUsuario = codigoUsuario;
    }

    /**
     * Leaves numeroCartao and codigoUsuario null, so cpf is the only field this constructor fills.
     */
    public SaldoCartaoTransporteRequest(String cpf) {
        this.cpf = cpf;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
