/*
 * Stand-in for Google Play services, a host service of the device that this app cannot carry:
 * only the members the app calls, doing the work from the platform.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
