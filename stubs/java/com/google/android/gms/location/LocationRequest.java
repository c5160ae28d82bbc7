// Plain stand-in for play-services-location's LocationRequest, which needs Google Play services, so
// the code can run under Robolectric.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60000L;
    private long fastestInterval = 10000L;
    /**
     * Defaults to high accuracy here; a new request in play-services-location defaults to balanced
     * power accuracy.
     */
    private int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
