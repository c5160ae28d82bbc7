// Plain stand-in for Google Maps' Polyline (the map is drawn by Google Play services), so the code can
// run under Robolectric. A test reads its points, colour, width and pattern.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    /** The map's side of a polyline: GoogleMap implements it. */
    public interface Dono {
        void remover(Polyline polyline);
    }

    /**
     * Every value here is fixed when the polyline is created, whereas Google Maps' Polyline can
     * change its values later through setters such as setPoints, setColor, setWidth and
     * setPattern.
     */
    private final Dono dono;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;
    private final boolean geodesic;
    private final List<PatternItem> pattern;
    private boolean removida;

    public Polyline(PolylineOptions options, Dono dono) {
        this.dono = dono;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
        this.geodesic = options.isGeodesic();
        this.pattern = options.getPattern() == null ? null
                : Collections.unmodifiableList(new ArrayList<>(options.getPattern()));
    }

    public void remove() {
        if (!removida) {
            removida = true;
            dono.remover(this);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return "Polyline{" + points.size() + " points, color=#" + Integer.toHexString(color) + ", width=" + width
                + ", pattern=" + pattern + "}";
    }
}
