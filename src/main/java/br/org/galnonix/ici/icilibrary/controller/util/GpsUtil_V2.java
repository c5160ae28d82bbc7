/*
 * Wraps the fused location provider so that callers get one "ready" signal and then change
 * notifications for a moving coordinate. startGPS and startGPSFromPermission first check the
 * device location settings. On success, start() requests updates and, if a ready listener is
 * waiting with no coordinate yet, queues a WaitGPSTask as a 30 s timeout. On failure, the user is
 * asked to resolve the settings, or else the helper marks itself blocked. Every location result
 * and timeout goes through sendLocation, which cancels the pending wait, stores the coordinate if
 * it moved, and notifies a listener; the synchronized methods guard the shared flags.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GpsUtil_V2 extends LocationCallback {
    /**
     * Timeout in milliseconds given to WaitGPSTask in start(); after 30000 ms without a fix, a
     * waiting ready listener is released with a null location.
     */
    private static final int TIME = 30000;
    private static final long DEFAULT_INTERVAL = 10000L;
    private Context activity;

    private GeneralTaskService taskService;

    private long interval = DEFAULT_INTERVAL;

    /**
     * Requested minimum gap between updates, 8000 ms, paired with the 10000 ms normal interval.
     */
    private static final long DEFAULT_FATEST_INTERVAL = 8000L;
    private long fastestInterval = DEFAULT_FATEST_INTERVAL;
    private LocationRequest mLocationRequest;
    /**
     * Last accepted location, or null when none is known; apart from restore, it changes only
     * inside checkLocationChanged and start().
     */
    private EnderecoModel coordenada = null;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set true once start() has requested updates; cleared by GPSBlocked and stopGPS.
     */
    private boolean started;
    /**
     * True after the settings could not be resolved; while true, askGPSPermission skips the
     * resolution dialog and blocks again.
     */
    private boolean gpsBlocked;
    /**
     * True while a settings check is pending, so repeated start calls do not launch parallel
     * checks.
     */
    private boolean starting;

    private GpsReadyListener gpsReadylistener;
    private static final int TEMPO_ESPERA = 15000;
    private static final int TEMPO_ESPERA_LONGO = 30000;

    private WaitGPSTask waitGPSTask;
    private GpsLocationListener gpsLocationlistener;

    public GpsUtil_V2(Context activity) {
        this.activity = activity;
        this.gpsBlocked = false;
        this.started = false;
        this.starting = false;

        gpsReadylistener = null;
        gpsLocationlistener = null;

        // One request object serves both the settings check and the actual update subscription, so
        // both use the same interval and accuracy.
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(this.interval);
        this.mLocationRequest.setFastestInterval(this.fastestInterval);
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    public interface GpsReadyListener {
        void onGpsReady();
    }

    public interface GpsLocationListener {
        void onLocationChanged(EnderecoModel coordenada);
    }

    /**
     * A resolvable failure shows the system dialog with request code 546; the context must be an
     * Activity or the cast throws. Any other failure, or a failed dialog launch, ends in
     * GPSBlocked.
     */
    private synchronized void askGPSPermission(Exception exception) {
        if (!this.gpsBlocked && exception instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) exception;
                resolvable.startResolutionForResult((Activity) this.activity, 546);
                return;
            } catch (IntentSender.SendIntentException e) {
                GPSBlocked();
            }
        } else {
            this.GPSBlocked();
        }
    }

    /**
     * Only the first call starts a check; later calls are no-ops until start() or GPSBlocked
     * clears starting.
     */
    private synchronized void checkLocalizationSettings() {
        if (!starting) {
            starting = true;
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(this.mLocationRequest);

            SettingsClient client = LocationServices.getSettingsClient(this.activity);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // The listeners are registered with the activity, so Play services drops them when
            // that activity stops.
            task.addOnSuccessListener((Activity) this.activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    GpsUtil_V2.this.start();
                }
            });

            task.addOnFailureListener((Activity) this.activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    askGPSPermission(exception);
                }
            });
        }
    }

    /**
     * Reports whether the stored location should be replaced and replaces it. Coordinates are
     * compared after rounding to 4 decimals: an old latitude of 12.34561 and a new one of 12.34564
     * both become 12.3456, so the result is false. A new latitude of 12.34566 becomes 12.3457, so
     * the result is true. A null input clears the stored value and returns true only if something
     * was stored.
     */
    private boolean checkLocationChanged(EnderecoModel coordenada) {
        if (coordenada != null && coordenada.getCoordenada() != null) {
            LatLng newLatLng = coordenada.getCoordenada();
            if (this.coordenada == null || this.coordenada.getCoordenada() == null) {
                this.coordenada = coordenada;
                return true;
            }
            LatLng oldLatLng = this.coordenada.getCoordenada();

            double oldLat = new BigDecimal(oldLatLng.latitude).setScale(4, RoundingMode.HALF_UP).doubleValue();
            double oldLng = new BigDecimal(oldLatLng.longitude).setScale(4, RoundingMode.HALF_UP).doubleValue();

            double newLat = new BigDecimal(newLatLng.latitude).setScale(4, RoundingMode.HALF_UP).doubleValue();
            double newLng = new BigDecimal(newLatLng.longitude).setScale(4, RoundingMode.HALF_UP).doubleValue();

            if (oldLat != newLat || oldLng != newLng) {
                this.coordenada = coordenada;
                return true;
            } else {
                return false;
            }
        } else if (this.coordenada != null && this.coordenada.getCoordenada() != null) {
            this.coordenada = null;
            return true;
        } else if (this.coordenada != null) {
            this.coordenada = null;
            return true;
        } else return false;
    }

    private GeneralTaskService getTaskService() {
        if (this.taskService == null) {
            // The service gets the activity only when it is a BaseActivity; otherwise it is built
            // with null.
            this.taskService = new GeneralTaskService(this.activity instanceof BaseActivity ? (BaseActivity) this.activity : null);
        }
        return this.taskService;
    }

    /**
     * sendLocation(null) runs before the listeners are cleared, so a waiting ready listener is
     * still released once.
     */
    public synchronized void GPSBlocked() {
        this.gpsBlocked = true;
        this.sendLocation(null);
        this.fusedLocationClient.removeLocationUpdates(this);
        this.gpsLocationlistener = null;
        this.gpsReadylistener = null;
        this.starting = false;
        this.started = false;
    }

    public synchronized EnderecoModel getCoordenada() {
        if (this.coordenada != null && this.coordenada.getCoordenada() != null) {
            return this.coordenada;
        }
        return null;
    }

    public synchronized LatLng getLatLng() {
        if (this.coordenada != null && this.coordenada.getCoordenada() != null) {
            return this.coordenada.getCoordenada();
        }
        return null;
    }

    public synchronized boolean isBlocked() {
        return gpsBlocked;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Only the first non-null location in each batch is used; the rest are ignored.
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult != null) {
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    Log.i(GpsUtil_V2.class.getName(), "GpsUtil: " + location.getLatitude() + ", " + location.getLongitude());
                    this.sendLocation(new EnderecoModel(location));
                    break;
                }
            }
        }
    }

    /**
     * The keys must match those written in onSaveInstanceState; the coordinate travels as Gson
     * JSON.
     */
    public void onRestoreSavedState(Bundle savedInstanceState) {
        this.started = savedInstanceState.getBoolean("started");
        this.gpsBlocked = savedInstanceState.getBoolean("gpsBlocked");
        this.coordenada = (new Gson()).fromJson(savedInstanceState.getString("coordenada"), EnderecoModel.class);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("started", this.started);
        outState.putBoolean("gpsBlocked", this.gpsBlocked);
        outState.putString("coordenada", (new Gson()).toJson(this.coordenada));
    }

    /**
     * The pending timeout is stopped first so it cannot fire a second notification. The ready
     * listener is one-shot and takes precedence: on that call, the location listener is skipped
     * even if the position changed, though the coordinate is still stored.
     */
    private synchronized void sendLocation(EnderecoModel coordenada) {
        if (this.waitGPSTask != null) {
            this.waitGPSTask.stop();
            this.waitGPSTask = null;
        }
        boolean isLocationChanged = this.checkLocationChanged(coordenada);
        if (this.gpsReadylistener != null) {
            this.gpsReadylistener.onGpsReady();
            this.gpsReadylistener = null;
        } else if (isLocationChanged && this.gpsLocationlistener != null) {
            this.gpsLocationlistener.onLocationChanged(coordenada);
        }
    }

    /**
     * A newly set listener immediately receives the current coordinate if one is stored.
     */
    public synchronized void setGPSLocationListener(GpsLocationListener listener) {
        this.gpsLocationlistener = listener;
        if (gpsLocationlistener != null && this.coordenada != null) {
            this.gpsLocationlistener.onLocationChanged(coordenada);
        }
    }

    public synchronized void setGpsBlocked(boolean gpsBlocked) {
        this.gpsBlocked = gpsBlocked;
    }

    /**
     * Runs after the settings check succeeds.
     */
    private synchronized void start() {
        this.gpsBlocked = false;
        if (this.gpsReadylistener != null && getCoordenada() == null) {
            // Fallback for a ready listener: if no fix arrives before TIME, the handler releases
            // the listener with a null location. The handler acts only if the task was not
            // cancelled by a real fix.
            this.waitGPSTask = new WaitGPSTask(new TaskHandler() {
                @Override
                public void postExecuteTask(Object result, int idTask) {
                    if (GpsUtil_V2.this.getCoordenada() == null && GpsUtil_V2.this.waitGPSTask != null && !waitGPSTask.isCanceled()) {
                        GpsUtil_V2.this.waitGPSTask = null;
                        GpsUtil_V2.this.sendLocation(null);
                    }
                }

                @Override
                public void publishProgress(Object result, AbstractTask task) {
                }
            }, TIME);

            // The timeout is queued only for a BaseActivity; with any other context, the ready
            // listener waits for a real fix.
            if (this.activity != null && this.activity instanceof BaseActivity) {
                this.getTaskService().addTask(this.waitGPSTask);
            }
        }

        // Clearing the field before resending makes checkLocationChanged treat the known
        // coordinate as new, so a listener is notified at once.
        EnderecoModel coordenada = this.getCoordenada();
        if (coordenada != null) {
            this.coordenada = null;
            this.sendLocation(coordenada);
        }
        this.fusedLocationClient.requestLocationUpdates(this.mLocationRequest, this, null);
        this.started = true;
        this.starting = false;
    }

    /**
     * Stores a one-shot ready listener, then starts the settings check.
     */
    public synchronized void startGPS(GpsReadyListener listener) {
        this.gpsReadylistener = listener;
        this.checkLocalizationSettings();
    }

    /**
     * Clears both flags so that a fresh settings check runs even if an earlier one left starting
     * set.
     */
    public synchronized void startGPSFromPermission() {
        this.gpsBlocked = false;
        starting = false;
        this.checkLocalizationSettings();
    }

    /**
     * Ignored while a settings check is pending. Otherwise, the null send clears the coordinate
     * and notifies a waiting listener with null.
     */
    public synchronized void stopGPS() {
        if (!starting) {
            this.sendLocation(null);
            this.fusedLocationClient.removeLocationUpdates(this);
            this.gpsLocationlistener = null;
            this.gpsReadylistener = null;
            this.started = false;
            this.starting = false;
        }
    }

    public synchronized void startGPS() {
        this.checkLocalizationSettings();
    }

    /**
     * Blocks its worker for up to tempo_espera ms on its own monitor; stop() sets canceled and
     * wakes it early, and execute stores the canceled flag as the result.
     */
    private class WaitGPSTask extends AbstractTask {
        private static final int WAIT_GPS_TASK = 6546541;
        private int tempo_espera;


        private WaitGPSTask(TaskHandler handler, int tempo_espera) {
            super(handler, WAIT_GPS_TASK, "Localizando GPS...");
            this.tempo_espera = tempo_espera;
        }

        private synchronized void waitTime() {
            try {
                // Checking canceled under the same lock as stop() keeps the task from waiting
                // after stop has already run.
                if (!canceled) {
                    wait(this.tempo_espera);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void execute() {
            this.waitTime();
            result = this.canceled;
        }

        public synchronized void stop() {
            canceled = true;
            try {
                notify();
            } catch (Exception e) {
            }
        }
    }
}
