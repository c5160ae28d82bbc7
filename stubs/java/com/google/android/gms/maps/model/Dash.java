// Plain stand-in for Google Maps' Dash pattern item (the map is drawn by Google Play services), so the
// code can run under Robolectric.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public final float length;

    public Dash(float length) {
        this.length = Math.max(length, 0f);
    }

    @Override
    public String toString() {
        return "[Dash: length=" + length + "]";
    }
}
