// Plain stand-in for play-services-location's LocationSettingsResponse, which needs Google Play
// services, so the code can run under Robolectric.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
