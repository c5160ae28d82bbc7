// Plain stand-in for Google Maps' PatternItem (the map is drawn by Google Play services), so the code
// can run under Robolectric: one element of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    PatternItem() {
    }
}
