/*
 * Stand-in for Google Play services, a host service of the device that this app cannot carry:
 * only the members the app calls, doing the work from the platform.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
