/*
 * A foreground service that sends locally stored attendance steps, parties (fences) and recorded
 * locations to the server's jwebservice.asmx methods. onStartCommand (re)starts a
 * self-rescheduling task on the main looper. Each tick checks connectivity and runs uploadAll on a
 * new thread, then waits UploadInterval minutes. uploadAll deletes each row only after the server
 * acknowledges it, so failed rows are retried on later ticks. When anything was sent, it records
 * the time in preferences and a log file and broadcasts it.
 */
package com.dm.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.database.AttendanceDao;
import app.database.FenceDao;
import app.database.LocationDao;
import app.model.ContactInfo;
import app.model.ExtendedRecord;
import app.model.ItemInfo;

import com.dm.Utils.AppUtils;
import com.dm.Utils.HttpRequest;
import com.dm.Utils.NetworkChecker;
import com.dm.Utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import secure.prefs.store.PreferenceStore;
import secure.prefs.store.errors.PreferenceException;

/**
 * Foreground service that sends the stored attendance steps, parties and locations to the server
 * on start and then every UploadInterval minutes while online, deleting what the server accepts.
 */
public class UploadingService extends Service {

    private Handler handler;

    /**
     * Network calls cannot run on the main looper, so each tick hands the upload to a new thread.
     */
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            if (new NetworkChecker(UploadingService.this).isOnline(UploadingService.this)) {
                // A tick can start a thread while the previous one is still running; the
                // synchronized uploadAll makes the second one wait.
                new Thread(UploadingService.this::uploadAll).start();
            }
            // The default "5" gives 5 × 60 × 1000 = 300000 ms; a non-numeric value throws
            // NumberFormatException. Offline ticks still reschedule.
            String minutes = getSharedPreferences("APP_SESSION_DATA", MODE_PRIVATE).getString("UploadInterval", "5");
            handler.postDelayed(this, Long.parseLong(minutes) * 60 * 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Id 2 keeps this notification separate from RecordingService's id 1 on the shared
        // "tracking" channel.
        startForeground(2, NotificationHelper.newBuilder(this, "tracking", "Tracking", NotificationManager.IMPORTANCE_LOW, "Uploading data").build());
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the task first keeps repeated starts from stacking parallel upload chains.
        handler.removeCallbacks(uploadTask);
        handler.post(uploadTask);
        return START_STICKY;
    }

    private String post(String method, ContentValues params) {
        // The URL stored by the licence answer is preferred; when it is empty, UPLOAD_URL_KEY is
        // used.
        String baseUrl = TextUtils.isEmpty(AppUtils.getBaseUrl(this)) ? AppUtils.UPLOAD_URL_KEY : AppUtils.getBaseUrl(this);
        HttpRequest request = new HttpRequest(baseUrl + "/jwebservice.asmx/" + method, params);
        // The scheme decides the connection type to match HttpRequest's cast. All double quotes
        // are stripped, so a reply of "yes" in quotes becomes yes. A failure returns "", which
        // never matches an acknowledgement, so rows are kept.
        return (baseUrl.startsWith("https://") ? request.sendSecure() : request.send()).replaceAll("\"", "");
    }

    synchronized void uploadAll() {
        // "N" is sent when no device id has been saved.
        String deviceId = getSharedPreferences("MyPref", MODE_PRIVATE).getString("DeviceId", "N");
        String pId = "0";
        try {
            // pid falls back to "0" when it is empty or when the store throws PreferenceException.
            if (!TextUtils.isEmpty(new PreferenceStore(this).getString("pid"))) {
                pId = new PreferenceStore(this).getString("pid");
            }
        } catch (PreferenceException e) {
            e.printStackTrace();
        }
        StringBuilder log = new StringBuilder();
        try {
            AttendanceDao attendanceDao = new AttendanceDao(this);
            attendanceDao.open();
            // Steps are sent one per request, each as a one-element JSON array, so every step is
            // acknowledged and deleted on its own.
            for (ContactInfo step : attendanceDao.getAll()) {
                JSONObject row = new JSONObject();
                row.put("DeviceNo", deviceId);
                row.put("Lt", step.getLatitude());
                row.put("Lg", step.getLongitude());
                row.put("Pid", pId);
                // CD and CT both carry the tap time.
                row.put("CD", step.getTapTime());
                row.put("CT", step.getTapTime());
                row.put("Bt", step.getBatteryLevel());
                row.put("Ga", step.getGpsAccuracy());
                row.put("LType", step.getAttendanceType());
                ContentValues params = new ContentValues();
                params.put("Attendance", new JSONArray().put(row).toString());
                // Only "yes", in any case, counts as accepted; any other reply leaves the step for
                // the next tick.
                if (post("InsertLocationDetails_Attendance2", params).equalsIgnoreCase("yes")) {
                    attendanceDao.deleteById(step.getId());
                    log.append("Attendance ").append(step.getAttendanceType()).append(" sent\n");
                }
            }
            attendanceDao.close();

            FenceDao fenceDao = new FenceDao(this);
            fenceDao.open();
            for (ItemInfo party : fenceDao.getAll()) {
                ContentValues params = new ContentValues();
                params.put("PartyName", party.getName());
                params.put("PartyCode", party.getAdd1());
                params.put("latitude", party.getLatitude());
                params.put("longitude", party.getLongitude());
                params.put("address", "");
                params.put("DeviceId", deviceId);
                params.put("isPreferredParty", party.getAdd2());
                String reply = post("JInsertFenceAddress_New1", params);
                // After quote stripping, a JSON reply {"ResultMsg":"Y"} reads {ResultMsg:Y}. The
                // pattern accepts that, with optional spaces and a lowercase y.
                if (reply.matches("\\{\\s*ResultMsg\\s*:\\s*[Yy]\\s*\\}")) {
                    fenceDao.deleteById(String.valueOf(party.getId()));
                    log.append("Party ").append(party.getAdd1()).append(" sent\n");
                }
            }
            fenceDao.close();

            LocationDao locationDao = new LocationDao(this);
            locationDao.open();
            // All stored locations go in one request, so they are accepted or kept together.
            ArrayList<ExtendedRecord> locations = locationDao.getAllLocations("", "");
            if (!locations.isEmpty()) {
                JSONArray rows = new JSONArray();
                for (ExtendedRecord location : locations) {
                    JSONObject row = new JSONObject();
                    row.put("DeviceNo", deviceId);
                    row.put("Lt", location.getLatitude());
                    row.put("Lg", location.getLongitude());
                    row.put("Pid", pId);
                    row.put("CT", location.getTapTime());
                    row.put("Bt", location.getBatteryLevel());
                    row.put("Ga", location.getGpsAccuracy());
                    row.put("Ts", location.getTimestamp());
                    row.put("Mcc", location.getMcc());
                    row.put("Mnc", location.getMnc());
                    row.put("address", location.getAddress());
                    rows.put(row);
                }
                ContentValues params = new ContentValues();
                params.put("Location", rows.toString());
                if (post("InsertLocationDetails", params).equalsIgnoreCase("yes")) {
                    // Only the ids read above are deleted, so rows that RecordingService inserts
                    // during the request stay for the next run.
                    for (ExtendedRecord location : locations) {
                        locationDao.deleteById(String.valueOf(location.getId()));
                    }
                    log.append(locations.size()).append(" locations sent\n");
                }
            }
            locationDao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is logged, saved or broadcast unless at least one item was accepted.
        if (log.length() > 0) {
            String latestDateTime = "Last data updated at " + new SimpleDateFormat("dd MMM yy hh:mm a", Locale.getDefault()).format(new Date());
            AppUtils.appendLog(this, "FirstService", "upload_log.txt", latestDateTime + "\n" + log);
            // commit writes synchronously, which is acceptable here because this runs on a worker
            // thread.
            getSharedPreferences("APP_SESSION_DATA", MODE_PRIVATE).edit().putString("LOCATION_UPDATED_AT", latestDateTime).commit();
            new PreferenceStore(this).putString("LOCATION_UPDATED_AT", latestDateTime);
            // Local listeners for "data_updated" get the same text in the "data" extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("data_updated").putExtra("data", latestDateTime));
        }
    }

    @Override
    public void onDestroy() {
        // Stops the task chain, although an upload thread that is already running finishes on its
        // own.
        handler.removeCallbacks(uploadTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
