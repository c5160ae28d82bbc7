/*
 * Upcoming-due instalment shaped like ParcelaResponse, but it holds valor as an int and has no
 * next-due or taxaLixo field.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.tributo;

public class ProximosVencimentoResponse {

    public int numero;
    public String dataVencimento;
    public int valor;
    public Boolean pago;
    public Boolean pagamentoIntegral;
    public Boolean vencida;
    public String vencimento;
}
