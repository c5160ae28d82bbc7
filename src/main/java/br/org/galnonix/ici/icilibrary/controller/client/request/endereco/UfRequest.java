/*
 * Request body with a country code. listarDetalhes defaults to false, and getClassName returns
 * null.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class UfRequest implements Request
{
    public String siglaPais;
    public boolean listarDetalhes;

    public UfRequest(String siglaPais)
    {
        this.siglaPais = siglaPais;
        this.listarDetalhes = false;
    }

    @Override
    public String getClassName()
    {
        return null;
    }
}
