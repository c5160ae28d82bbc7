/*
 * Category search parameters: text, paging and an array of favourite ids. The boxed paging fields
 * may stay null, and getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.categoria;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CategoriaRequest implements Request {
    public String Pesquisa;
    public Integer Pagina;
    public Integer QtdRegistros;
    public int[] Favoritos;

    @Override
    public String getClassName() {
        return null;
    }
}
