// Stand-in for Google Play services' LocationRequest: holds the asked-for update interval; the stand-in location services answer from LocationManager regardless.
package com.google.android.gms.location;

public final class LocationRequest {
    private long interval = 3600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        interval = millis;
        return this;
    }
}
