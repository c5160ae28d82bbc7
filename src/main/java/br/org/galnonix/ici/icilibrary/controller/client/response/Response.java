/*
 * Base type for client responses: subclasses add payload fields, and toString reports whichever of
 * message or mensagem passes Util.temValor, preferring message and otherwise returning an empty
 * string.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class Response {

    public static final String ATUALIZADO_SUCESSO       = "Atualizado com sucesso.";
    public static final String SOLICITACAO_JA_CADASTRADA = "Erro: Já existe pedido criado para este serviço e endereço.";

    public String message;
    public String mensagem;

    @Override
    public String toString() {
    	if (Util.temValor(message)) return message;
    	if (Util.temValor(mensagem)) return mensagem;
    	return "";
    }

}
