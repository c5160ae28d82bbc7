/*
 * Request body with country, state and city for neighbourhood lookups. Every field is public and
 * set once in the constructor. getClassName returns null, as it does in the other request classes
 * shown.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class BairroRequest implements Request
{
    public String siglaEstado;
    public String nomeCidade;
    public String siglaPais;

    /**
     * The parameter order is country, state, city, which differs from the field order.
     */
    public BairroRequest(String siglaPais, String siglaEstado, String nomeCidade)
    {
        this.siglaEstado = siglaEstado;
        this.nomeCidade = nomeCidade;
        this.siglaPais = siglaPais;
    }

    @Override
    public String getClassName()
    {
        return null;
    }
}
