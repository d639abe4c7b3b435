/*
 * Tests the licensed dashboard: what it starts on launch, the four attendance steps online and
 * offline, the day rollover, log export, the support call, the update prompt, leave and the root
 * warning. Each test starts behind the licence with permissions granted, a GPS fix at 23.0225,
 * 72.5714 with 12 m accuracy, and a connection. Flags in Visit_Setting and the activity's
 * sessionPrefs hold the step state the assertions read. The shared server's attendance list is
 * emptied first so that counts start at zero, and its latest version code is set to 1 so that no
 * update prompt appears unless a test asks for one.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;

import app.database.AttendanceDao;
import app.model.ContactInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dm.Utils.AppUtils;
import com.dm.services.RecordingService;
import com.dm.services.UploadingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.VendorServer;

/**
 * The dashboard behind the licence: its start, the attendance steps online and offline, log
 * export, the support call, the update check and leave.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        App.behindLicence();
        App.grantLocation();
        App.fix(23.0225, 72.5714, 12);
        App.online(true);
        server = App.server();
        // Set back to 1 each time, because one test raises it and the server instance is shared.
        server.latestVersionCode = 1;
        server.attendance.clear();
    }

    /**
     * Opens the dashboard and waits until its latitude is filled in from the fix, because steps
     * taken before that would carry no location.
     */
    private DashBoardNew open() throws InterruptedException {
        DashBoardNew dashboard = Robolectric.setupActivity(DashBoardNew.class);
        App.waitFor(() -> !dashboard.latitude.isEmpty());
        return dashboard;
    }

    private String text(DashBoardNew dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private SharedPreferences flags() {
        return App.context().getSharedPreferences("Visit_Setting", Context.MODE_PRIVATE);
    }

    /**
     * Clicks a step and waits for VISIT_MARKED_TYPE to turn into that step, which happens only
     * after the asynchronous post has been handled.
     */
    private void tap(DashBoardNew dashboard, int id, String type) throws InterruptedException {
        dashboard.findViewById(id).performClick();
        App.waitFor(() -> dashboard.sessionPrefs.getString("VISIT_MARKED_TYPE", "").equals(type));
    }

    @Test
    public void dashboardStartsEverything() throws Exception {
        DashBoardNew dashboard = open();
        // A condition that never holds makes this idle for the full wait of about 5 seconds, so
        // all the start-up work can finish before anything is checked.
        App.waitFor(() -> false);
        assertTrue(text(dashboard, R.id.pName).startsWith("Hi, "));
        assertTrue(text(dashboard, R.id.vlabel).startsWith("Version Name: 1.0"));
        assertTrue(text(dashboard, R.id.timeM).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The two trailing spaces belong to the label that the dashboard sets.
        assertEquals("Online  ", text(dashboard, R.id.imgOnlineStatus));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llLeave).getVisibility());
        assertEquals("Please Mark Your Attendance", text(dashboard, R.id.txtAttendanceMarkedAt));
        List<String> started = new ArrayList<>();
        // Drains every started service, because the dashboard starts more than the two checked
        // here.
        for (Intent intent; (intent = shadowOf(App.context()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(RecordingService.class.getName()));
        assertTrue(started.contains(UploadingService.class.getName()));
        AlarmManager alarms = (AlarmManager) App.context().getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each of the two alarms has to fall more than 14 minutes after now.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 14 * 60 * 1000);
        }
        assertFalse(WorkManager.getInstance(App.context()).getWorkInfosForUniqueWork("MyWorker").get().isEmpty());
        assertTrue(shadowOf(App.context()).hasReceiverForIntent(new Intent(android.location.LocationManager.PROVIDERS_CHANGED_ACTION)));
    }

    @Test
    public void stepsAdvanceInOrderOnline() throws Exception {
        DashBoardNew dashboard = open();
        tap(dashboard, R.id.dslayout, "DS");
        assertTrue(text(dashboard, R.id.txtAttendanceMarkedAt).startsWith("Visit Started at "));
        assertEquals("Online", text(dashboard, R.id.txtStatusTime));
        assertEquals("Good Luck! Have a wonderful visit", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals("Good Luck! Have a wonderful visit", shadowOf(dashboard.textToSpeech).getLastSpokenText());
        assertTrue(text(dashboard, R.id.txtDataUpdated).startsWith("Last data updated at "));
        // LS defaults to true here, so the check passes only if the dashboard stored false: after
        // DS, the next step stays locked until LS itself is tapped.
        assertTrue(flags().getBoolean("DS", false) && !flags().getBoolean("LS", true));

        // Clicking DE while LS is next is refused with a warning.
        dashboard.findViewById(R.id.delayout).performClick();
        assertEquals("Only Green Button Can Be Clicked", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        tap(dashboard, R.id.lslayout, "LS");
        tap(dashboard, R.id.lelayout, "LE");
        // Moving before DE puts the new fix into the last post, which is why its Lt is 23.05 and
        // not 23.0225.
        App.move(23.05, 72.6);
        tap(dashboard, R.id.delayout, "DE");
        assertTrue(text(dashboard, R.id.txtAttendanceMarkedAt).startsWith("Visit Completed at "));
        for (String step : new String[]{"DS", "LS", "LE", "DE"}) {
            assertTrue(flags().getBoolean(step, false));
        }
        // The posts are received on the server's thread, so the test waits until all four have
        // arrived.
        App.waitFor(() -> server.attendance.size() == 4);
        assertEquals("DE", server.attendance.get(3).getString("LType"));
        assertEquals("DEV42", server.attendance.get(3).getString("DeviceNo"));
        assertEquals("23.05", server.attendance.get(3).getString("Lt"));
    }

    @Test
    public void offlineStepIsStoredLocally() throws Exception {
        DashBoardNew dashboard = open();
        App.online(false);
        // A plain click with no wait is enough here, because the offline path writes to the local
        // database on the same thread.
        dashboard.findViewById(R.id.dslayout).performClick();
        assertEquals("Offline", text(dashboard, R.id.txtStatusTime));
        AttendanceDao dao = new AttendanceDao(App.context());
        dao.open();
        ContactInfo row = dao.getAll().get(0);
        dao.close();
        assertEquals("DS", row.getAttendanceType());
        assertEquals("23.0225", row.getLatitude());
        assertEquals("72.5714", row.getLongitude());
        // The float accuracy of 12 is stored as the text 12.0.
        assertEquals("12.0", row.getGpsAccuracy());
        assertNotNull(row.getTapTime());
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tvAlertMsgOffline)).getText().toString().startsWith("Your data is not posted on portal."));
    }

    @Test
    public void refusedStepFallsBackToLocalStore() throws Exception {
        // An empty device ID makes the online post fail, so the step falls back to offline and
        // nothing reaches the server.
        App.context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("DeviceId", "").commit();
        DashBoardNew dashboard = open();
        tap(dashboard, R.id.dslayout, "DS");
        assertEquals("Offline", text(dashboard, R.id.txtStatusTime));
        assertTrue(server.attendance.isEmpty());
    }

    @Test
    public void stepBeforeAnyFixIsStillStored() throws Exception {
        LocationManager manager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
        // Removing the last fix means latitude is never filled in, so this test skips open() and
        // its wait on it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        DashBoardNew dashboard = Robolectric.setupActivity(DashBoardNew.class);
        App.online(false);
        dashboard.findViewById(R.id.dslayout).performClick();
        assertEquals("Offline", text(dashboard, R.id.txtStatusTime));
        AttendanceDao dao = new AttendanceDao(App.context());
        dao.open();
        assertEquals("DS", dao.getAll().get(0).getAttendanceType());
        dao.close();
    }

    @Test
    public void destroyedDashboardStopsItsClock() {
        ActivityController<DashBoardNew> controller = Robolectric.buildActivity(DashBoardNew.class).setup();
        // One second of idling lets the clock tick at least once while the dashboard is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        App.online(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The label keeps its online text after going offline, which shows that no update ran
        // after destroy.
        assertEquals("Online  ", text(controller.get(), R.id.imgOnlineStatus));
    }

    @Test
    public void newDayResetsTheSteps() throws Exception {
        // Storing an old date in DT along with every step flag makes the next open treat today as
        // a new day. After the reset, DS reads false, LS reads true, and the stored visit text is
        // gone.
        flags().edit().putBoolean("DS", true).putBoolean("LS", false).putBoolean("LE", true).putBoolean("DE", true)
                .putString("DT", "2000-01-01").commit();
        App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit()
                .putString("VISIT_MARKED", "Visit Started at 09:00 AM").putString("VISIT_MARKED_TYPE", "DS").commit();
        DashBoardNew dashboard = open();
        assertFalse(flags().getBoolean("DS", true));
        assertTrue(flags().getBoolean("LS", false));
        assertFalse(dashboard.sessionPrefs.contains("VISIT_MARKED"));
        assertEquals("Please Mark Your Attendance", text(dashboard, R.id.txtAttendanceMarkedAt));

        flags().edit().putBoolean("DS", true).putBoolean("LS", false).commit();
        dashboard.sessionPrefs.edit().putString("VISIT_MARKED", "Visit Started at 09:00 AM").putString("VISIT_MARKED_STATUS", "Online")
                .putString("VISIT_MARKED_TYPE", "DS").commit();
        // The second open happens on the same day as the first, so the values written between the
        // two opens survive unchanged.
        DashBoardNew sameDay = open();
        assertEquals("Visit Started at 09:00 AM", text(sameDay, R.id.txtAttendanceMarkedAt));
        assertFalse(flags().getBoolean("LS", true));
    }

    @Test
    public void exportZipsAndUploadsTodaysLogs() throws Exception {
        DashBoardNew dashboard = open();
        App.online(false);
        AppUtils.writeLog(App.context(), "export me\n");
        // Offline, the export stops at a toast and sends nothing.
        dashboard.onExport(null);
        assertEquals("Internet Connection Error", App.toast());
        App.online(true);
        // The count is read beforehand because the exports list is shared with earlier tests.
        int before = server.exports.size();
        dashboard.onExport(null);
        App.waitFor(() -> "Exported successfully".equals(App.dialogMessage()));
        assertEquals("Exported successfully", App.dialogMessage());
        assertEquals(before + 1, server.exports.size());
    }

    @Test
    public void exportWithoutLogsFindsNoFile() throws Exception {
        DashBoardNew dashboard = open();
        // No log has been written in this test, so the export finds no file.
        dashboard.onExport(null);
        assertEquals("File Not Found", App.dialogMessage());
    }

    @Test
    public void callSupportDialsTheStoredOrBuiltInNumber() throws Exception {
        DashBoardNew dashboard = open();
        dashboard.findViewById(R.id.callSupport).performClick();
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        // Other activities are started along with the dial intent, so they are skipped until the
        // first DIAL.
        while (!Intent.ACTION_DIAL.equals(dial.getAction())) {
            dial = shadowOf(dashboard).getNextStartedActivity();
        }
        // Without a SUPPORT_NUMBER, the number built into the app is dialled. Once one is stored,
        // the stored number takes its place.
        assertEquals(Uri.parse("tel:+915550100100"), dial.getData());
        dashboard.sessionPrefs.edit().putString("SUPPORT_NUMBER", "+911234567890").commit();
        dashboard.findViewById(R.id.callSupport).performClick();
        assertEquals(Uri.parse("tel:+911234567890"), shadowOf(dashboard).getNextStartedActivity().getData());
    }

    @Test
    public void newerVersionAsksForTheUpdate() throws Exception {
        // A latest version code of 2 on the server triggers the mandatory update prompt.
        server.latestVersionCode = 2;
        DashBoardNew dashboard = open();
        App.waitFor(() -> App.dialogMessage() != null);
        assertEquals("New Update Available! You must download new update. ", App.dialogMessage());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> true);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        // Skips past any earlier activity intents to reach the VIEW intent that opens the store
        // listing for com.dm.fft.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(dashboard).getNextStartedActivity();
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.dm.fft", store.getDataString());
    }

    @Test
    public void leaveButtonAndResult() throws Exception {
        DashBoardNew dashboard = open();
        App.online(false);
        dashboard.findViewById(R.id.markLeave).performClick();
        // Leave needs a connection, and offline it stops at a toast.
        assertEquals("Please connect to internet.", App.toast());
        App.online(true);
        dashboard.findViewById(R.id.markLeave).performClick();
        // The button stays disabled while the leave screen is open and is enabled again by its
        // result.
        assertFalse(dashboard.findViewById(R.id.markLeave).isEnabled());
        // Delivers the leave result by hand, with request code 87, result code 0 and data set to
        // true, because Robolectric returns no result from the started screen.
        dashboard.onActivityResult(87, 0, new Intent().putExtra("data", true));
        assertTrue(dashboard.findViewById(R.id.markLeave).isEnabled());
        assertTrue(dashboard.sessionPrefs.getBoolean("leaveMarked", false));
        assertEquals("You have successfully applied Leave.\n Enjoy Your Day", shadowOf(dashboard.textToSpeech).getLastSpokenText());
    }

    @Test
    public void rootedDeviceGetsTheWarning() throws Exception {
        ShadowPackageManager packages = shadowOf(App.context().getPackageManager());
        android.content.pm.PackageInfo superuser = new android.content.pm.PackageInfo();
        superuser.packageName = "eu.chainfire.supersu";
        packages.installPackage(superuser);
        ActivityController<DashBoardNew> controller = Robolectric.buildActivity(DashBoardNew.class).setup();
        assertEquals("This Device is rooted. App is not supported on rooted device for security reason.", App.dialogMessage());
        // The activity is torn down explicitly so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
