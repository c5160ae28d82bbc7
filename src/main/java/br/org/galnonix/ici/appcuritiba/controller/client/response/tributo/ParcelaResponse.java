/*
 * One instalment with number, due dates, amount and status flags. The boxed Boolean fields may be
 * null, unlike the primitive proximoVencimento, which defaults to false.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.tributo;

public class ParcelaResponse {

    public int numero;
    public String dataVencimento;
    public double valor;
    public Boolean pago;
    public boolean proximoVencimento;

   public Boolean pagamentoIntegral;
   public Boolean vencida;
   public Boolean taxaLixo;
   public String vencimento;
}
