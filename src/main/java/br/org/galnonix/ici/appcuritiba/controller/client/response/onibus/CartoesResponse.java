/*
 * Response subclass whose only added content is the retorno string.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class CartoesResponse extends Response {

    public String retorno;
}
