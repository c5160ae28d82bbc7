/*
 * Encoded points string of a route polyline, kept as received.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

public class Polyline {
    public String points;
}
