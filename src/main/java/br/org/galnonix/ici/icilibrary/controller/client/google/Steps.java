/*
 * One step within a leg: distance, duration, endpoints, HTML instruction text, polyline, travel
 * mode and optional transit details.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

public class Steps {
    public PairValue distance;
    public PairValue duration;
    public LatLng end_location;
    public String html_instructions;
    public LatLng  start_location;
    public Polyline  polyline;
    public String travel_mode;
    public TransitDetails transit_details;

    /**
     * The only accessor; every other field is read directly.
     */
    public LatLng getStart_location() {
        return start_location;
    }
}
