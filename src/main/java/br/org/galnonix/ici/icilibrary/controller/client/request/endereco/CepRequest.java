/*
 * Request body for a postal code lookup. The constructor sets listarDetalhes and apenasOficiais to
 * false, so callers wanting details or only official entries must set them afterwards.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CepRequest implements Request
{
    public String cep;
    public boolean listarDetalhes;
    public boolean apenasOficiais;

    public CepRequest(String cep)
    {
        this.cep = cep;
        this.listarDetalhes = false;
        this.apenasOficiais = false;
    }

    @Override
    public String getClassName()
    {
        return null;
    }
}
