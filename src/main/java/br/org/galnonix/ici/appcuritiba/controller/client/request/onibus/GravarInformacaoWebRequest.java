/*
 * Holds a subject code, a user and a description for a Request reporting "Solicitacao", the same
 * value GravarInfoWebRequest returns.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GravarInformacaoWebRequest implements Request {

    public static final String CLASSE = "Solicitacao";

    public int codAssunto;
    public int usuario;
    public String descricao;

    /**
     * The parameters come as usuario then assunto, which differs from the field order, so callers
     * must pass the user id first.
     */
    public GravarInformacaoWebRequest(int usuario, int assunto, String descricao) {
        this.codAssunto = assunto;
        this.usuario = usuario;
        this.descricao = descricao;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
