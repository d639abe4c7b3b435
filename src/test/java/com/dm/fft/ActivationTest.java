/*
 * Tests device activation and the licence check, from the permission screen through the
 * employee-code dialog to the licence answer, online, offline and with the server stopped. Every
 * test starts with the shared VendorServer running and the network connected, and each one then
 * changes stored preferences, the reported SDK level, installed packages or connectivity. Answers
 * that arrive on another thread are awaited with App.waitFor before anything is asserted. Any test
 * that changes static state, the SDK level or the server's running state, puts it back in a
 * finally block so later tests see the usual setup.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device activation and the licence check, against the stand-in licence server, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Before
    public void setUp() throws Exception {
        // Starts the shared server only if no earlier test has started it, because App keeps one
        // instance for the whole run.
        App.server();
        App.online(true);
    }

    /**
     * Opens the permission screen and returns the employee-code dialog it shows. The check on
     * index 4 requires fine location to be the fifth permission the screen asks for. Location is
     * granted before the grant callback runs, so the screen finds its permissions in place and
     * goes on to the dialog.
     */
    private Dialog empCodeDialog() {
        UserPermission screen = Robolectric.setupActivity(UserPermission.class);
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions[4].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        App.grantLocation();
        // The request code 1 and the single storage grant are fed in by hand, because Robolectric
        // never answers a permission request on its own.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return ShadowDialog.getLatestDialog();
    }

    private void submit(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.empCodeEdt)).setText(code);
        // The click runs the screen's own validation, so every outcome shows up as a toast or a
        // dialog.
        dialog.findViewById(R.id.getIdFromEmpCode).performClick();
    }

    @Test
    public void employeeCodeIsCheckedAndSentToTheLicenceServer() throws Exception {
        Dialog dialog = empCodeDialog();
        // Inputs are tried in order from least to most valid: an empty code, a malformed code, a
        // good code while offline, and a good code while online. Only the last one reaches the
        // server.
        submit(dialog, "");
        assertEquals("Please enter employee code.", App.toast());
        submit(dialog, "E12");
        assertEquals("Please enter valid employee code.", App.toast());
        App.online(false);
        submit(dialog, "EMP1001");
        assertEquals("Please connect to Internet", App.toast());
        App.online(true);
        submit(dialog, "EMP1001");
        // The server's refusal arrives asynchronously, so the looper is pumped until the error
        // dialog appears.
        App.waitFor(() -> "Something went wrong. Please contact Admin.".equals(App.dialogMessage()));
        assertEquals("Something went wrong. Please contact Admin.", App.dialogMessage());
    }

    @Test
    public void deviceBeforeRuntimePermissionsIsAskedTheCodeAtOnce() {
        // Setting SDK_INT to 22 puts the device before runtime permissions, so the screen shows
        // the code dialog straight away and makes no request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            Robolectric.setupActivity(UserPermission.class);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.empCodeEdt) != null);
        } finally {
            // Resets the static field even when the assertion fails, so the following tests see a
            // current SDK level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void storedDeviceIdGoesStraightOn() {
        // With a DeviceId already stored, the screen skips both the permissions and the dialog and
        // starts NewMainActivity.
        App.context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("DeviceId", "DEV42").commit();
        UserPermission screen = Robolectric.setupActivity(UserPermission.class);
        assertEquals(NewMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rootedDeviceGetsTheRootedDialog() {
        PackageInfo superuser = new PackageInfo();
        // A package with this name installed counts as evidence of root for the screen under test.
        superuser.packageName = "eu.chainfire.supersu";
        shadowOf(App.context().getPackageManager()).installPackage(superuser);
        Robolectric.setupActivity(UserPermission.class);
        assertEquals("This Device is rooted. App is not supported on rooted device for security reason.", App.dialogMessage());
    }

    /**
     * Launches the licence check with device DEV42. When fromTime is true it also stores
     * FROM_TIME, which stands for a session kept from an earlier login. When fromTime is false
     * there is no stored session to fall back on.
     */
    private NewMainActivity licenceCheck(boolean fromTime) {
        App.context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("DeviceId", "DEV42").commit();
        if (fromTime) {
            App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit().putString("FROM_TIME", "10:00").commit();
        }
        return Robolectric.setupActivity(NewMainActivity.class);
    }

    @Test
    public void refusedLicenceExpiresTheSession() throws Exception {
        NewMainActivity screen = licenceCheck(true);
        App.waitFor(() -> "Session Expired Please Login Again".equals(App.dialogMessage()));
        assertEquals("Session Expired Please Login Again", App.dialogMessage());
        // Confirming the expiry dialog must send the user back to SplashScreen and leave
        // APP_SESSION_DATA empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true makes waitFor skip its loop and idle the main looper
        // exactly once.
        App.waitFor(() -> true);
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void offlineLicenceCheckUsesTheStoredSession() {
        App.online(false);
        // Offline with a stored session, the check goes straight on to the dashboard.
        NewMainActivity withSession = licenceCheck(true);
        assertEquals(DashBoardNew.class.getName(), shadowOf(withSession).getNextStartedActivity().getComponent().getClassName());
        App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit().clear().commit();
        licenceCheck(false);
        // The expected text has to match the app's message character for character.
        assertEquals("Internet connection error! Please try again leter", App.dialogMessage());
    }

    @Test
    public void unreachableLicenceServer() throws Exception {
        // With the server stopped, the request fails asynchronously. A stored session still leads
        // to the dashboard, and without one the user gets a time-out dialog.
        App.server().stop();
        try {
            NewMainActivity withSession = licenceCheck(true);
            App.waitFor(() -> shadowOf(withSession).peekNextStartedActivity() != null);
            assertEquals(DashBoardNew.class.getName(), shadowOf(withSession).getNextStartedActivity().getComponent().getClassName());
            App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit().clear().commit();
            licenceCheck(false);
            App.waitFor(() -> "Connection Time Out. Please try again.".equals(App.dialogMessage()));
            assertEquals("Connection Time Out. Please try again.", App.dialogMessage());
        } finally {
            // Rebinds a fresh server so that later tests and classes have one running.
            App.restartServer();
        }
    }
}
