// Plain stand-in for Google Maps' Gap pattern item (the map is drawn by Google Play services), so the
// code can run under Robolectric.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public final float length;

    public Gap(float length) {
        this.length = Math.max(length, 0f);
    }

    @Override
    public String toString() {
        return "[Gap: length=" + length + "]";
    }
}
