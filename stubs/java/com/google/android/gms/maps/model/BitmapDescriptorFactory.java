// Plain stand-in for Google Maps' BitmapDescriptorFactory (the map is drawn by Google Play services),
// so the code can run under Robolectric.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Works before any map exists; the library's factory throws until maps are initialized.
        return new BitmapDescriptor(resourceId);
    }
}
