/*
 * Tests the recording and uploading services and the things that start them. setUp prepares the
 * licence, the location permission and the online state before each test. The recording tests set
 * a position with App.fix and start RecordingService. They then count rows through recorded(),
 * which reads the location table, and mapRows(), which counts the mapLocation table. The upload
 * test fills the location, attendance and party stores and starts UploadingService. It expects
 * App.server() to hold that data and every local store to be empty afterwards.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.database.AttendanceDao;
import app.database.FenceDao;
import app.database.LocationDao;
import app.database2.DatabaseHelper;
import app.model.ExtendedRecord;
import app.model.ItemInfo;

import com.dm.Utils.WorkManagerWorker;
import com.dm.services.RecordingService;
import com.dm.services.UploadingService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Recording and uploading, and what starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void setUp() throws Exception {
        App.behindLicence();
        App.grantLocation();
        App.online(true);
    }

    /**
     * Opens and closes its own LocationDao on each call, so it can be used between service starts
     * and after uploads.
     */
    private List<ExtendedRecord> recorded() {
        LocationDao dao = new LocationDao(App.context());
        dao.open();
        List<ExtendedRecord> rows = dao.getAllLocations("", "");
        dao.close();
        return rows;
    }

    /**
     * The try-with-resources closes the cursor. A missing mapLocation table makes rawQuery throw,
     * so the upgrade test also checks that the table exists.
     */
    private int mapRows() {
        try (Cursor cursor = new DatabaseHelper(App.context()).getReadableDatabase().rawQuery("select * from mapLocation", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void recordingStoresOneFixAMinute() {
        // With 12 as the third argument the position reaches both tables, whereas 40 in
        // inaccurateFixIsNotCopiedForTheMap reaches only the location table.
        App.fix(23.0225, 72.5714, 12);
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<ExtendedRecord> rows = recorded();
        assertEquals(1, rows.size());
        assertEquals("23.0225", rows.get(0).getLatitude());
        // The tap time is kept to the minute, in the form yyyy-MM-dd HH:mm, and matches the
        // current minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), rows.get(0).getTapTime());
        assertEquals(1, mapRows());
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FieldForceTracker/FirstService/" + day + "/record_log.txt").exists());

        // This is a new service instance started within the same minute. The row count stays at 1,
        // which is what "one a minute" means here.
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorded().size());
    }

    @Test
    public void mapIsClearedOnANewDayAcrossTheMonthEnd() {
        // The result always lies from 1 to 31 and differs from today's day of the month. On the
        // 30th it gives 31, and on the 31st it gives 1.
        int laterDay = Calendar.getInstance().get(Calendar.DATE) % 31 + 1;
        new DatabaseHelper(App.context()).getWritableDatabase().execSQL("insert into mapLocation (tap_time) values (?)",
                new Object[]{String.format("2026-11-%02d 10:00", laterDay)});
        App.fix(23.0225, 72.5714, 12);
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1 means the inserted row from another day was removed and only the new
        // position was added.
        assertEquals(1, mapRows());
    }

    @Test
    public void upgradeFromAnEarlierVersionKeepsRecording() {
        File file = App.context().getDatabasePath("DMT_APP_SQLITE_DB.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase earlier = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The earlier file holds only the location table. mapLocation is missing until the
        // helper's own open creates or upgrades the schema.
        earlier.execSQL(new DatabaseHelper(App.context()).createLocationDataTable());
        // The helper compares this stored version 25 with its own when it next opens the file.
        // Closing the file first lets the service's open do that.
        earlier.setVersion(25);
        earlier.close();
        App.fix(23.0225, 72.5714, 12);
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorded().size());
        // Both counts being 1 shows that recording works on the upgraded file and that mapLocation
        // now exists.
        assertEquals(1, mapRows());
    }

    @Test
    public void inaccurateFixIsNotCopiedForTheMap() {
        App.fix(23.0225, 72.5714, 40);
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorded().size());
        // A third argument of 40 keeps the row out of mapLocation while the location table still
        // gets it.
        assertEquals(0, mapRows());
    }

    @Test
    public void uploadingSendsAndClearsStoredData() throws Exception {
        App.fix(21.17, 72.83, 5);
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        AttendanceDao attendance = new AttendanceDao(App.context());
        attendance.open();
        ContentValues step = new ContentValues();
        step.put("latitude", "21.17");
        // "logitude" is the column key as the attendance store spells it.
        step.put("logitude", "72.83");
        step.put("tap_time", System.currentTimeMillis() / 1000);
        step.put("attendance_type", "LS");
        attendance.insert(step);
        attendance.close();
        // The code lies from UPL100000 to UPL999998. A new code keeps JInsertFenceAddress_New1
        // from answering "already tagged".
        String code = "UPL" + (100000 + (int) (Math.random() * 899999));
        ItemInfo party = new ItemInfo();
        party.setName("Depot");
        party.setAdd1(code);
        party.setAdd2("true");
        party.setLatitude("21.18");
        party.setLongitude("72.84");
        party.setTimestamp(String.valueOf(System.currentTimeMillis()));
        FenceDao fences = new FenceDao(App.context());
        fences.open();
        fences.insert(party);
        fences.close();
        standin.VendorServer server = App.server();
        int locationsBefore = server.locations.size();

        // The dashboard is open during the upload so its txtDataUpdated text can show the "Last
        // data updated at" message.
        DashBoardNew dashboard = Robolectric.setupActivity(DashBoardNew.class);
        Robolectric.buildService(UploadingService.class).create().startCommand(0, 1);
        TextView updated = dashboard.findViewById(R.id.txtDataUpdated);
        App.waitFor(() -> server.locations.size() > locationsBefore && updated.getText().toString().startsWith("Last data updated at "));

        assertTrue(updated.getText().toString().startsWith("Last data updated at "));
        assertEquals("Depot", App.server().parties.get(code).get("PartyName"));
        // The server keeps an attendance batch only when every step has non-empty DeviceNo, Lt, Lg
        // and LType. This match therefore also shows that the app sent all four.
        assertTrue(App.server().attendance.stream().anyMatch(row -> row.optString("LType").equals("LS") && row.optString("Lt").equals("21.17")));
        // The last location the server received is the one recorded at the start of this test.
        assertEquals("21.17", App.server().locations.get(App.server().locations.size() - 1).getString("Lt"));
        // After a successful upload the attendance, party and location stores are all emptied.
        attendance.open();
        assertTrue(attendance.getAll().isEmpty());
        attendance.close();
        fences.open();
        assertTrue(fences.getAll().isEmpty());
        fences.close();
        assertTrue(recorded().isEmpty());
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FieldForceTracker/FirstService/" + day + "/upload_log.txt").exists());
    }

    @Test
    public void alarmsAndWorkerStartTheServices() throws Exception {
        // Each receiver is called directly with an empty intent. getNextStartedService consumes
        // the start, so the next assertion sees only the following one.
        new AlarmBroadCastReceiverU().onReceive(App.context(), new Intent());
        assertEquals(UploadingService.class.getName(), shadowOf(App.context()).getNextStartedService().getComponent().getClassName());
        new AlarmBroadCastReceiverR().onReceive(App.context(), new Intent());
        assertEquals(RecordingService.class.getName(), shadowOf(App.context()).getNextStartedService().getComponent().getClassName());
        WorkManager.getInstance(App.context()).enqueue(OneTimeWorkRequest.from(WorkManagerWorker.class));
        // The worker runs asynchronously. peekNextStartedService waits without consuming the
        // start, so getNextStartedService can still read it below.
        App.waitFor(() -> shadowOf(App.context()).peekNextStartedService() != null);
        assertEquals(UploadingService.class.getName(), shadowOf(App.context()).getNextStartedService().getComponent().getClassName());
    }
}
