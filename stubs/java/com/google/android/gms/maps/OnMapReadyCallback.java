// Plain stand-in for Google Maps' OnMapReadyCallback (the map is drawn by Google Play services), so
// the code can run under Robolectric.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
