/*
 * Request that reports "Solicitacao" and carries a user, a subject code and a description, all set
 * through the constructor.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GravarInfoWebRequest implements Request {

    private final static String CLASSE = "Solicitacao";

    /**
     * Usuario is a boxed Integer and may be null, while CodAssunto is a primitive int and can
     * never be null.
     */
    public Integer Usuario;
    public int CodAssunto;
    public String Descricao;

    public GravarInfoWebRequest(Integer usuario, int codAssunto, String descricao) {

        Usuario = usuario;
        CodAssunto = codAssunto;
        Descricao = descricao;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
