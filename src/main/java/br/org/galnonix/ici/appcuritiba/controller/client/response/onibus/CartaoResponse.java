/*
 * Public-field record of one transport card, with card number, CPF, balance, own-CPF value and
 * user name, all kept as strings.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.onibus;

public class CartaoResponse{

    public String CARTAO;
    public String CPF;
    public String SALDO_CARTAO;
    public String CPF_PROPRIO;
    public String NOME_USUARIO;
}
