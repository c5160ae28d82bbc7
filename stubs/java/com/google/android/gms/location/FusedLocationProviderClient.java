// Plain stand-in for play-services-location's fused client (needs Google Play services), so the code
// can run under Robolectric: it hands on to LocationManager, whose shadow lets a test set the position.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationCallback, LocationListener> ouvintes = new IdentityHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens to the GPS and network providers on the given looper (null: the calling thread's, or
     * the main one). The newest fix already known is delivered first, as the fused provider does.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return Tasks.forException(new IllegalStateException("LocationManager indisponível"));
        }
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix arrives alone in its own result, and onLocationAvailability is never
                // called, whereas the real client can batch locations and reports availability
                // changes.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        try {
            List<String> provedores = locationManager.getAllProviders();
            Location ultima = null;
            for (String provedor : PROVEDORES) {
                if (provedores.contains(provedor)) {
                    // Only the request's interval is used here; its priority, fastest interval and
                    // smallest displacement are ignored and the distance is always 0, unlike the
                    // fused provider, which honors them and merges sources rather than forwarding
                    // every GPS and network fix.
                    locationManager.requestLocationUpdates(provedor, request.getInterval(), 0f, listener, looper);
                    Location conhecida = locationManager.getLastKnownLocation(provedor);
                    if (conhecida != null && (ultima == null || conhecida.getTime() > ultima.getTime())) {
                        ultima = conhecida;
                    }
                }
            }
            synchronized (ouvintes) {
                ouvintes.put(callback, listener);
            }
            if (ultima != null) {
                final Location primeira = ultima;
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        boolean ativo;
                        synchronized (ouvintes) {
                            ativo = ouvintes.containsKey(callback);
                        }
                        if (ativo) {
                            callback.onLocationResult(LocationResult.create(Collections.singletonList(primeira)));
                        }
                    }
                });
            }
            return Tasks.forResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (ouvintes) {
            listener = ouvintes.remove(callback);
        }
        LocationManager locationManager = getLocationManager();
        if (listener != null && locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
