/*
 * One leg of a directions route: distance, duration, start and end points with addresses, optional
 * arrival and departure times, and ordered steps.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

import java.util.List;

public class Legs {
    public PairValue distance;
    public PairValue duration;
    public LatLng end_location;
    public String end_address;
    public PairValue arrival_time;
    public PairValue departure_time;
    public LatLng start_location;
    public String start_address;
    public List<Steps> steps;
}
