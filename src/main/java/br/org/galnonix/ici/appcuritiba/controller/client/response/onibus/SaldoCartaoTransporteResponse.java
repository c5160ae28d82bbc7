/*
 * Card balance reply holding a list of Lancamentos entries (date, place, amount, balance) plus
 * top-level type, amount and balance strings. Each float getter converts its Brazilian-formatted
 * text in the same way.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class SaldoCartaoTransporteResponse extends Response {

    public List<Lancamentos> lctos;

    public String tipo;

    public String valor;

    public String saldo;

    /**
     * The dot is removed before the comma is swapped; in the other order, "10,50" would become
     * "10.50" and then "1050".
     */
    public float getSaldo() {
        float saldo = Float.parseFloat(this.saldo.replace(".", "").replace(",", "."));
        return saldo;
    }

    /**
     * Both getters strip thousands dots and turn the comma into the decimal point, so "-4,50"
     * gives -4.5 and "1.000,00" gives 1000.0. A null field throws NullPointerException.
     */
    public class Lancamentos {

        public String data;

        public String local;

        public String valor;

        public String saldo;

        public float getSaldo() {
            float saldo = Float.parseFloat(this.saldo.replace(".", "").replace(",", "."));
            return saldo;
        }

        public float getValor() {
            float valor = Float.parseFloat(this.valor.replace(".", "").replace(",", "."));
            return valor;
        }
    }
}
