/*
 * Wraps the list of linked bairros returned in a reply.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.ArrayList;

public class BoletimBairrosVinculadosResponse extends Response {
    public ArrayList<BoletimBairroResponse> bairrosVinculados;
}
