/*
 * Response that adds a single Titulo field to the inherited message fields.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.seguranca;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class ProjetoUsuarioResponse extends Response {
    public String Titulo;
}
