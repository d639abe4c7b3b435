/*
 * Shared helpers for the Robolectric tests. They keep one VendorServer for every test in the run,
 * write the preferences a granted licence leaves behind, and set connectivity, permissions and GPS
 * fixes through Robolectric shadows. The helpers also drive the main looper for work that crosses
 * threads and read back the latest toast or alert message. Call behindLicence before opening any
 * screen that sits behind the licence, because it also resets WorkManager for that screen.
 */
package com.dm.fft;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

/**
 * Test helper: the stand-in server, the state a licence answer leaves, and the device's state.
 */
final class App {

    /**
     * A single static instance lives for the whole test JVM, so tests that count what the server
     * received either clear it or compare against an earlier size.
     */
    private static VendorServer server;

    static VendorServer server() throws Exception {
        if (server == null) {
            // The server is assigned before start() runs, so a failure in start() leaves the field
            // set.
            server = new VendorServer(80, 2);
            server.start();
        }
        return server;
    }

    static void restartServer() throws Exception {
        // Clearing the field makes server() build a new instance. The loop repeats only while the
        // field is still null. Each BindException waits 250 ms, and once i passes 40 the exception
        // is thrown again: that is up to 42 attempts and about 10 seconds.
        server = null;
        for (int i = 0; server == null; i++) {
            try {
                server();
            } catch (java.net.BindException busy) {
                if (i > 40) {
                    throw busy;
                }
                Thread.sleep(250);
            }
        }
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a successful licence answer leaves behind; the base URL is the stand-in server.
     */
    static void behindLicence() throws Exception {
        server();
        // Stores device ID DEV42, a time window of 00:00 to 24:00, the server's base URL and
        // LeaveModule Y.
        context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("DeviceId", "DEV42").commit();
        context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit()
                .putString("FROM_TIME", "00:00").putString("TO_TIME", "24:00").putString("URL", "http://localhost")
                .putString("LeaveModule", "Y").commit();
        // Clearing the delegate first lets WorkManager.initialize run again in each test, since
        // initializing it twice would throw.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context(), new Configuration.Builder().build());
    }

    static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline means having no active network at all, so a null network info is reported
        // rather than a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void grantLocation() {
        // Grants storage along with both location permissions, so screens that ask for all three
        // find them already granted.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * GPS on, with a last known fix.
     */
    static void fix(double latitude, double longitude, float accuracy) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(latitude, longitude, accuracy));
    }

    /**
     * The device moves: a new GPS fix goes to the listeners that asked for updates.
     */
    static void move(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(latitude, longitude, 8));
        // Idles the looper so that the update is delivered before the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamps the fix with the current time, so it does not look old to code that checks its
        // age.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Runs the main looper until the condition holds, for work that crosses threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of 25 ms, about 5 seconds, without failing, so callers assert
        // afterwards. Passing a condition that is never true therefore always idles for that long.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The last idle runs even once the condition holds, which flushes the work that made it
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown; otherwise it returns the message as text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
