/*
 * Request body with country and state initials for city lookups. listarDetalhes starts as false,
 * and getClassName returns null like the other requests.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CidadeRequest implements Request
{
    public String siglaPais;
    public String siglaEstado;
    public boolean listarDetalhes;

    public CidadeRequest(String siglaPais, String siglaEstado)
    {
        this.siglaPais = siglaPais;
        this.siglaEstado = siglaEstado;
        this.listarDetalhes = false;
    }

    @Override
    public String getClassName()
    {
        return null;
    }
}
