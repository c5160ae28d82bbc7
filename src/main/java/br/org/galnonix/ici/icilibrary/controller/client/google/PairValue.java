/*
 * Directions value with display text and a number; value defaults to 0.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

public class PairValue {
    public String text;
    public int value;
}
