/*
 * A bulletin reply: the event list, the street, whether its bairro is linked, and the linked
 * bairros.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.ArrayList;

public class BoletimResponse extends Response{
    public ArrayList<BoletimEventosResponse> boletim;
    public String logradouro;
    public boolean bairroVinculado;
    public ArrayList<BoletimBairroResponse> bairrosVinculados;
}
