/*
 * Checks connectivity through the platform ConnectivityManager. The instance methods isConnected
 * and isOnline both delegate to the static isNetworkAvailable, and getConnectionInfo describes the
 * active network.
 */
package com.dm.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Uses the context passed in; the constructor's context is used only by getConnectionInfo.
     */
    public boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Names the active network and its state, for example "WIFI connected".
     */
    public String getConnectionInfo() {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "No network";
        }
        // The type name comes from the platform, so the result reads, for example, "MOBILE
        // disconnected".
        return info.getTypeName() + " " + (info.isConnected() ? "connected" : "disconnected");
    }
}
