/*
 * Wraps a list of DadosSaudeMensagens together with a success flag and a description string.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.saude;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class DadosSaudeMensagensResponse extends Response {

    public List<DadosSaudeMensagens> entidade;
    public boolean sucesso;
    public String descricao;
}
