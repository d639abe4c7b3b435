/*
 * Follows the launch chain from SplashScreen to NewMainActivity and then to UserPermission, and
 * checks the location permission that UserPermission requests. Each screen is built from the
 * intent the previous screen started.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The launch, and the README's start: the launcher opens NewMainActivity, which with no DeviceId
 * stored goes on to UserPermission. Prints each screen and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensActivationWithoutDeviceId() throws Exception {
        // Called before any screen is created; its return value is not used.
        App.server();
        Activity screen = Robolectric.setupActivity(SplashScreen.class);
        // Each pass reads the next intent the current screen started and checks its target. It
        // then builds that screen from the same intent, so the next pass reads from the new
        // screen.
        for (Class<?> expected : new Class<?>[]{NewMainActivity.class, UserPermission.class}) {
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(expected.getName(), next.getComponent().getClassName());
            System.out.println(screen.getClass().getSimpleName() + " opened " + expected.getSimpleName());
            screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
        }
        String[] asked = Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Only index 4 is checked, so the order of the requested permissions matters: fine
        // location must stay fifth.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked[4]);
        System.out.println("UserPermission shows " + screen.getTitle() + " and asks for " + String.join(", ", asked));
    }
}
