/*
 * Tests the diagnostics screen opened from the dashboard: the permissions it needs, the five
 * device-state rows and their refresh, and asking again for a denied location permission. Each
 * test starts behind the licence, online, with a GPS fix at 23.0225, 72.5714.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Diagnostics, opened from the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Before
    public void setUp() throws Exception {
        App.behindLicence();
        App.online(true);
        App.fix(23.0225, 72.5714, 12);
    }

    @Test
    public void diagnosticsNeedThePermissions() {
        DashBoardNew dashboard = Robolectric.setupActivity(DashBoardNew.class);
        // Before any grant, the dashboard requests permissions instead of opening the screen, and
        // storage comes first in that request.
        dashboard.onDiagnostic(null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        App.grantLocation();
        // Once the grant covers location and storage, the same call starts GeneralSettings.
        dashboard.onDiagnostic(null);
        assertEquals(GeneralSettings.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowTheDeviceStateAndRefresh() {
        App.grantLocation();
        // Turning off automatic time makes the first row, the date check, report inactive.
        Settings.Global.putInt(App.context().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        GeneralSettings screen = Robolectric.setupActivity(GeneralSettings.class);
        // The rows are filled after a delay, so the looper is advanced by 1.6 seconds before they
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ListView list = screen.findViewById(R.id.listView);
        // The rows, in order, are: automatic time, GPS enabled, a second check that is active
        // here, the network name ending in " connected", and the fix as latitude,longitude.
        assertEquals(5, list.getAdapter().getCount());
        assertFalse(screen.settingItems.get(0).getActive());
        assertTrue(screen.settingItems.get(1).getActive());
        assertTrue(screen.settingItems.get(2).getActive());
        assertTrue(screen.settingItems.get(3).getName().endsWith(" connected"));
        assertEquals("23.0225,72.5714", screen.settingItems.get(4).getName());

        // Clicking an inactive row opens the system settings page that fixes it.
        shadowOf(list).performItemClick(0);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        LocationManager manager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        screen.onRefresh(new Button(screen));
        // After a refresh, 700 ms of idling is enough for the rows to be rebuilt with GPS now off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(screen.settingItems.get(1).getActive());
        shadowOf(list).performItemClick(1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedLocationIsAskedForAgainOnlyWhileItMayBe() {
        GeneralSettings screen = Robolectric.setupActivity(GeneralSettings.class);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // On a denial with no rationale, the screen makes no new request.
        screen.onRequestPermissionsResult(22, fine, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getLastRequestedPermission());
        shadowOf(App.context().getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], true);
        screen.onRequestPermissionsResult(22, fine, new int[]{PackageManager.PERMISSION_DENIED});
        // Once a rationale should be shown, a denial leads to a new request with the same code,
        // 22.
        assertEquals(22, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
