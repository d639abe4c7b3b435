/*
 * Stand-in for Google Play services, a host service of the device that this app cannot carry:
 * only the members the app calls, doing the work from the platform.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);

    /**
     * GPS fixes go to the listener on the main thread, at most one per request interval.
     */
    @SuppressWarnings("MissingPermission")
    default void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener, Looper.getMainLooper());
    }

    default void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
    }
}
