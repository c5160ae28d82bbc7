// Plain stand-in for play-services-location's SettingsClient, which needs Google Play services, so
// the code can run under Robolectric. It asks android.location.LocationManager whether location is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    /** The settings status code for "cannot be changed from here": not a resolvable failure. */
    private static final int ALTERACAO_INDISPONIVEL = 8502;

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Succeeds while the device's location is on; otherwise fails with a non-resolvable error. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is ignored, and only whether location is on counts, so an off switch always
        // fails as unchangeable; the library checks each request and offers a resolvable dialog.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean ligada = false;
        if (locationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ligada = locationManager.isLocationEnabled();
            } else {
                ligada = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }
        if (ligada) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(new Status(ALTERACAO_INDISPONIVEL, "Localização desligada")));
    }
}
