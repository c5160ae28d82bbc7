package br.org.galnonix.ici.icilibrary.controller.client.google;

import java.util.List;

public class Rotas {
    public String summary;
    public List<Legs> legs;
    public Polyline overview_polyline;
    public List<Integer> waypoint_order;
    public Bounds bounds;
    public String copyrights;
    public List<String> warnings;

    /**
     * Non-static inner class holding the northeast and southwest corners of the route.
     */
    public class Bounds{
        public LatLng northeast;
        public LatLng southwest;
    }
}
