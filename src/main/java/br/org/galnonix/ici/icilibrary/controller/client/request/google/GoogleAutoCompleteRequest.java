/*
 * Autocomplete request body with state, city and partial street text, stored exactly as passed.
 * Note that the constructor takes no country. getClassName returns null like the other requests.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.google;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GoogleAutoCompleteRequest implements Request {
    public String siglaEstado;
    public String nomeCidade;
    public String logradouro;

    public GoogleAutoCompleteRequest(String siglaEstado, String nomeCidade, String logradouro)
    {
        this.siglaEstado = siglaEstado;
        this.nomeCidade = nomeCidade;
        this.logradouro = logradouro;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
