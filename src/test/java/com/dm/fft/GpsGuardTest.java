/*
 * Checks how the app reacts when the location provider changes, on three screens: the dashboard,
 * party tagging and diagnostics. The helper gpsChange opens one screen and clears the activities
 * it started. It then broadcasts PROVIDERS_CHANGED_ACTION, runs the main looper, and returns
 * whatever was started next, or null. The first test expects UserPermission from every screen. The
 * second test moves the stored working hours so the current time falls outside them, and expects
 * nothing to start.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A GPS provider change inside working hours reopens UserPermission from the dashboard,
 * party tagging and diagnostics; outside them nothing happens.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsGuardTest {

    private Intent gpsChange(Class<? extends Activity> screenClass) {
        Robolectric.setupActivity(screenClass);
        // Consumes every intent the screen started while being set up, so the intent returned
        // below can only come from the broadcast.
        while (shadowOf(App.context()).getNextStartedActivity() != null) {
        }
        App.context().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The broadcast is handled on the main looper, so the looper must run before the started
        // activity is read; otherwise the result would be null in both tests.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(App.context()).getNextStartedActivity();
    }

    @Test
    public void gpsChangeInsideWorkingHoursReopensPermissions() throws Exception {
        App.behindLicence();
        App.grantLocation();
        for (Class<? extends Activity> screen : new Class[]{DashBoardNew.class, FenceTagging.class, GeneralSettings.class}) {
            Intent opened = gpsChange(screen);
            assertEquals(screen.getSimpleName(), UserPermission.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void gpsChangeOutsideWorkingHoursDoesNothing() throws Exception {
        App.behindLicence();
        App.grantLocation();
        // At 14:35 this gives "15:00". FROM_TIME and TO_TIME both get that value, so the stored
        // window starts after the current time.
        String next = String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit()
                .putString("FROM_TIME", next).putString("TO_TIME", next).commit();
        for (Class<? extends Activity> screen : new Class[]{DashBoardNew.class, FenceTagging.class, GeneralSettings.class}) {
            assertNull(screen.getSimpleName(), gpsChange(screen));
        }
    }
}
