/*
 * Wraps the user's shelf listing: a success flag kept as text, the list of books and a
 * description.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class ListarLivrosMinhaEstanteResponse extends Response {

    public String sucesso;
    public List<LivrosUsuarioResponse> entidade;
    public String descricao;
}
