/*
 * Result of a book download call: a success flag, a description and an entidade kept as plain
 * text.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class RetornoBaixarLivroResponse extends Response {

    public boolean sucesso;
    public String descricao;
    public String entidade;
}
