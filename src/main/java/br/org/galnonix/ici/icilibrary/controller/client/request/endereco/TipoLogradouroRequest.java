/*
 * Request body with country, state and city, in that constructor order, for street-type lookups.
 * Values are stored exactly as passed, and getClassName returns null like the other requests.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class TipoLogradouroRequest implements Request {
    public String siglaPais;
    public String siglaEstado;
    public String nomeCidade;

    public TipoLogradouroRequest(String siglaPais, String siglaEstado, String nomeCidade)
    {
        this.siglaPais = siglaPais;
        this.siglaEstado = siglaEstado;
        this.nomeCidade = nomeCidade;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
