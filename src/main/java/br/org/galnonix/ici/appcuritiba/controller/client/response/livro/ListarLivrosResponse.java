/*
 * Wraps a book listing whose entidade splits the books into a public list and an Estante Curitiba
 * list, alongside a text success flag and a description.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class ListarLivrosResponse extends Response {

    public Entidade entidade;
    public String sucesso;
    public String descricao;

    public class Entidade {

        public List<LivrosUsuarioResponse> livrosPublicos;
        public List<LivrosUsuarioResponse> livrosEstanteCuritiba;
    }

}
