/*
 * Holds the consulting cpf, the owner cpf, a numeric type and a number for the TributoIPTU query,
 * all set by the constructor; getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.tributo;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class TributoIPTURequest implements Request {

    public String cpfConsultor;
    public String cpfProprietario;
    public int tipo;
    public String numero;

    public TributoIPTURequest(String cpfConsultor, String cpfProprietario, int tipo, String numero) {
        this.cpfConsultor = cpfConsultor;
        this.cpfProprietario = cpfProprietario;
        this.tipo = tipo;
        this.numero = numero;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
