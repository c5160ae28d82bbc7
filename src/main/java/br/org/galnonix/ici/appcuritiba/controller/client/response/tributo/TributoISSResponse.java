/*
 * Service tax reply with user id, success flag, title, CPF and one ImpostoResponse for each
 * municipal registration.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.tributo;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class TributoISSResponse extends Response {

    public String codigo;
    public int idUsuario;
    public boolean sucesso;
    public String titulo;
    public String cpf;

    public List<ImpostoResponse> inscricoesMunicipais;

    /**
     * Like TributoIPTUResponse, it sets only the inherited mensagem and codigo, leaving
     * inscricoesMunicipais null.
     */
    public TributoISSResponse(String mensagem, String codigo) {
        this.mensagem = mensagem;
        this.codigo = codigo;
    }
}
