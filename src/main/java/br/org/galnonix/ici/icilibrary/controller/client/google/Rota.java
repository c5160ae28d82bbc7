/*
 * Coordinate pair with the list of directions routes attached to it.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

import java.util.List;

public class Rota {
    public double lat;
    public double lng;
    public List<Rotas> rotas;
}
