/*
 * A response with a codigo field and a constructor that sets codigo and mensagem, where mensagem
 * comes from the library base Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class ImovelResponse extends br.org.galnonix.ici.icilibrary.controller.client.response.Response {

    public ImovelResponse(){

    }

    public ImovelResponse(String codigo, String mensagem) {
        this.codigo = codigo;
        this.mensagem = mensagem;
    }

    public String codigo;
}
