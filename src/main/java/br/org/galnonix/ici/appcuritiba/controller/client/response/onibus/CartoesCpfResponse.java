/*
 * Card data for one CPF holder, all kept as text, with getSaldo turning the balance string into a
 * float.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class CartoesCpfResponse extends Response {

    public String cpf;
    public String nomeUsuario;

    public String numero;
    public String saldo;
    public String titulo;
    public String descricao;
    public String tipoCartao;
    public String estado;

    /**
     * Reads the Brazilian number format: "1.234,56" loses its dot and its comma becomes the
     * decimal point, giving 1234.56. A null saldo throws NullPointerException, and non-numeric
     * text throws NumberFormatException.
     */
    public float getSaldo() {
        float saldo = Float.parseFloat(this.saldo.replace(".", "").replace(",", "."));
        return saldo;
    }
}
