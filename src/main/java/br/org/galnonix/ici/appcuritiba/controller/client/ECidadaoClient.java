/*
 * Client for the citizen-account API, built on BaseClient. It exposes the logout path, adds a
 * bearer Authorization header when built with authentication, and wraps errors in
 * ECidadaoBaseClientException.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.net.URLConnection;

public class ECidadaoClient extends BaseClient {

    private static final String VERSAO_API = "v1";
    private String key = null;

    public static final String LOGOUT = "/api/" + VERSAO_API + "/cidadao/sair/";

    public ECidadaoClient(boolean autenticacao) throws Exception {
        if (autenticacao) {
            key = "YOUR_ECIDADAO_API_KEY";
            if(Util.temValor("YOUR_ECIDADAO_API_KEY") == false) throw new Exception("");
        }
    }

    @Override
    protected String getBaseUrl() {
        return "https://api-ecidadao.curitiba.pr.gov.br";
    }

    @Override
    protected ECidadaoBaseClientException getBaseException(String mensagemErro) {
        // The covariant return type means callers get the subclass exception.
        return new ECidadaoBaseClientException(mensagemErro);
    }

    @Override
    protected void setHeaders(URLConnection urlConnection) throws Exception {
        if (Util.temValor(key)) {
            // Unlike the portal client, this one prefixes the key with "bearer ". Without
            // authentication, only the base headers are set.
            urlConnection.setRequestProperty("Authorization", "bearer " + key);
        }

        try {
            super.setHeaders(urlConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
