/*
 * Registers itself with the platform LocationManager and keeps the newest fix in lastLocation,
 * then forwards each fix to the owner's callback. Owners call requestLocationUpdates once, then
 * read getLastLocation whenever they need a position. Before any update arrives, getLastLocation
 * falls back to the platform's last known GPS fix, then its network fix. Both methods do nothing
 * useful without fine location permission.
 */
package com.dm.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Platform location updates passed to the callback; the latest fix is kept.
 */
public class LocationTracker implements LocationListener {

    /**
     * onLocationReceived is called from onLocationChanged for every fix from every registered
     * provider.
     */
    public interface LocationCallback {
        void onLocationReceived(Location location);

        boolean checkLocation(int type);
    }

    private final Context context;
    private final LocationCallback callback;
    /**
     * Only onLocationChanged writes it; until the first update it stays null.
     */
    private Location lastLocation;

    public LocationTracker(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestLocationUpdates() {
        // Without permission no updates are registered. lastLocation then stays null, and
        // getLastLocation returns null as well.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network share this listener, so whichever provider reported last sets
        // lastLocation. Updates are asked for at most once a second, with no minimum distance.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    /**
     * The latest fix received, else the last known GPS fix, else the last known network fix.
     */
    public Location getLastLocation() {
        // Once any fix has arrived, that fix is returned however old it is; the last known fixes
        // are read only before the first update.
        if (lastLocation != null
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return lastLocation;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return known != null ? known : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cached before the callback runs, so a callback that calls getLastLocation already sees
        // this fix.
        lastLocation = location;
        callback.onLocationReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
