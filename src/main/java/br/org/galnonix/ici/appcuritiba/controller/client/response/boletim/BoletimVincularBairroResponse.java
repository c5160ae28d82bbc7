/*
 * Pairs a user id with the ids of the bairros to link.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import java.util.ArrayList;

public class BoletimVincularBairroResponse {
    public int usuarioId;
    public ArrayList<Integer> bairros;
}
