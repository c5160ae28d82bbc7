/*
 * Response payload with a multimedia item's image link and thumbnail link.
 */
package br.org.galnonix.ici.icilibrary.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class Multimedia extends Response {
    public String linkImagem;
    public String linkImagemThumb;
}
