/*
 * Request payload pairing a Login with a TipoLogin, both set once by the constructor; getClassName
 * returns an empty string rather than a class name.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.seguranca;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ProjetoUsuarioRequest implements Request {

    public String Login;
    public String TipoLogin;

    public ProjetoUsuarioRequest(String login, String tipoLogin) {
        Login = login;
        TipoLogin = tipoLogin;
    }

    @Override
    public String getClassName() {
        return "";
    }
}
