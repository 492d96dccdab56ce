// Stand-in for Google Play services' FusedLocationProviderApi (LocationServices.FusedLocationApi): the device's last known location through a GoogleApiClient.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** Null when the client is not connected, location is not permitted, or no fix is known. */
    Location getLastLocation(GoogleApiClient client);
}
