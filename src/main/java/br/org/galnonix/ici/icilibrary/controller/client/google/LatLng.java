/*
 * Coordinate pair from directions JSON; boxed, so absent values stay null.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

public class LatLng {
    public Double lat;
    public Double lng;
}
