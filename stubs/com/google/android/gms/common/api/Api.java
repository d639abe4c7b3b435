/*
 * Stand-in for Google Play services, a host service of the device that this app cannot carry:
 * only the members the app calls, doing the work from the platform.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
