package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;

import java.util.List;

/**
 * Lists of apps and services returned by a search.
 */
public class MainPesquisaResponse extends br.org.galnonix.ici.icilibrary.controller.client.response.Response {
    public List<IntegradoResponse> aplicativos;
    public List<ServicoResponse> servicos;
}
