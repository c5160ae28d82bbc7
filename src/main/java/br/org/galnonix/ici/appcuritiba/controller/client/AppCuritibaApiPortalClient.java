/*
 * Client for the versioned portal API, built on BaseClient. It supplies the base URL, the
 * exception type and the request headers, and its path constants name the endpoints that callers
 * pass to it. When created with authentication, it gets a key from PortalCuritibaClientAuth and
 * sends it on each request.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.net.URLConnection;

public class AppCuritibaApiPortalClient extends BaseClient {

    private static final String VERSAO_API = "v2";
    private String key = null;

    public static final String DO_LISTAR_NOTICIAS = "/api/" + VERSAO_API + "/noticias";
    public static final String DO_LISTAR_EVENTOS = "/api/" + VERSAO_API + "/eventos";
    public static final String PORTAL_AUTENTICAR = "/api/" + VERSAO_API + "/gerartoken";
    public static final String DO_PESQUISA_MAIN = "/api/" + VERSAO_API + "/menu/pesquisar";
    public static final String DO_LISTAR_MAIN = "/api/" + VERSAO_API + "/menu/listar";
    /**
     * The path ends with the bairro query name, so callers append the neighbourhood value.
     */
    public static final String DO_LOCAIS_ATENDIMENTO = "/api/" + VERSAO_API + "/locaisdeatendimento?bairro=";

    public AppCuritibaApiPortalClient(boolean autenticacao) throws Exception {
        if (autenticacao) {
            key = PortalCuritibaClientAuth.getAuthenticationKey();
            // An empty or missing key stops construction, so an authenticated client is never
            // created without a key.
            if(Util.temValor(key) == false) throw new Exception("");
        }
    }

    @Override
    protected String getBaseUrl() {
        return "https://api.curitiba.pr.gov.br";
    }

    @Override
    protected BaseClientException getBaseException(String mensagemErro) {
        return new BaseClientException(mensagemErro);
    }

    @Override
    protected void setHeaders(URLConnection urlConnection) throws Exception {
        if (Util.temValor(key)) {
            // The key is sent as is, with no bearer prefix. Without a key the header is left out,
            // and failures from the base headers are only printed.
            urlConnection.setRequestProperty("Authorization", key);
        }

        try {
            super.setHeaders(urlConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
