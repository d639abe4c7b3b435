/*
 * Stand-in for Google Play services, a host service of the device that this app cannot carry:
 * only the members the app calls, doing the work from the platform.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener extends android.location.LocationListener {
    void onLocationChanged(Location location);
}
