/*
 * Transit part of a step: arrival and departure stops and times, headsign, number of stops and
 * line.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

public class TransitDetails {
    public LineStop arrival_stop;
    public PairValue arrival_time;
    public LineStop departure_stop;
    public PairValue departure_time;
    public String headsign;
    public int num_stops;
    public Line line;
}
