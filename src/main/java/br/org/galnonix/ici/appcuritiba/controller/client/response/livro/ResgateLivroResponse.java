/*
 * Result of a book redemption call: a success flag, a description and an entidade returned as
 * plain text.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import br.org.galnonix.ici.appcuritiba.controller.client.response.Response;

public class ResgateLivroResponse extends Response {

    public boolean sucesso;
    public String descricao;
    public String entidade;
}
