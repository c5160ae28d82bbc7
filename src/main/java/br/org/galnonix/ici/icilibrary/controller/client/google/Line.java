/*
 * Transit line data from directions JSON: colour, name and short name.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

//classes do JSON

public class Line {
    public String color;
    public String name;

    public String short_name;
}
