/*
 * A foreground service that saves the device's location through LocationDao. onCreate starts the
 * notification and the LocationTracker. onStartCommand (re)starts a self-rescheduling task on the
 * main looper, which calls recordLocation and then waits INTERVAL seconds. Each saved row also
 * carries battery, accuracy, mobile network codes and a geocoded address, and rows are keyed by
 * wall-clock minute so that a minute is stored only once. onDestroy stops the task chain.
 */
package com.dm.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import app.database.LocationDao;
import app.model.ExtendedRecord;

import com.dm.Utils.AppUtils;
import com.dm.Utils.BatteryMonitor;
import com.dm.Utils.LocationTracker;
import com.dm.Utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Foreground service that stores the device's fix through LocationDao on start and then every
 * INTERVAL seconds, at most one row per minute.
 */
public class RecordingService extends Service implements LocationTracker.LocationCallback {

    private Handler handler;
    private LocationTracker tracker;

    /**
     * The task re-posts itself after each run, so a single chain keeps running until it is
     * removed.
     */
    private final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            recordLocation();
            // INTERVAL is read on every run, so a change takes effect from the next delay. The
            // default "600" gives 600 × 1000 = 600000 ms, which is 10 minutes. A non-numeric value
            // throws NumberFormatException.
            String interval = getSharedPreferences("APP_SESSION_DATA", MODE_PRIVATE).getString("INTERVAL", "600");
            handler.postDelayed(this, Long.parseLong(interval) * 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run soon after a foreground start by the alarm receiver or worker.
        startForeground(1, NotificationHelper.newBuilder(this, "tracking", "Tracking", NotificationManager.IMPORTANCE_LOW, "Recording location").build());
        handler = new Handler();
        tracker = new LocationTracker(this, this);
        // The first task can run before any update arrives, and then it relies on the last known
        // fixes.
        tracker.requestLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the task first keeps repeated starts from the alarm or worker from stacking
        // parallel chains.
        handler.removeCallbacks(recordTask);
        handler.post(recordTask);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    void recordLocation() {
        Location fix = tracker.getLastLocation();
        // With no fix at all, nothing is stored for this run.
        if (fix == null) {
            return;
        }
        // Minute precision is the duplicate key: runs at 14:05:10 and 14:05:50 share the key
        // ending "14:05", so the second run adds nothing.
        String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        LocationDao dao = new LocationDao(this);
        dao.open();
        if (!dao.hasTapTimeMinutes(minute)) {
            // The operator string is MCC then MNC: "310260" gives MCC "310" and MNC "260". An
            // empty or too-short value leaves both fields empty.
            String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            boolean hasOperator = operator != null && operator.length() > 3;
            ExtendedRecord record = new ExtendedRecord();
            record.setLatitude(String.valueOf(fix.getLatitude()));
            record.setLongitude(String.valueOf(fix.getLongitude()));
            record.setTapTime(minute);
            record.setTapTimeMinutes(minute);
            // The log field holds the provider name of the fix, such as "gps" or "network".
            record.setLog(fix.getProvider());
            record.setBatteryLevel(new BatteryMonitor(this).getBatteryLevel(this));
            record.setGpsAccuracy(String.valueOf(fix.getAccuracy()));
            // The fix time can be older than the tap time, for example when a cached last-known
            // fix is used.
            record.setTimestamp(String.valueOf(fix.getTime()));
            record.setMcc(hasOperator ? operator.substring(0, 3) : "");
            record.setMnc(hasOperator ? operator.substring(3) : "");
            record.setAddress(addressOf(fix));
            dao.insert(record);
            AppUtils.appendLog(this, "FirstService", "record_log.txt",
                    "Recorded " + record.getLatitude() + "," + record.getLongitude() + " accuracy " + record.getGpsAccuracy() + " at " + minute + "\n");
        }
        // Closed whether or not a row was inserted.
        dao.close();
    }

    private String addressOf(Location fix) {
        try {
            // Any geocoder failure, or an empty result, gives an empty address rather than
            // skipping the row.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0).getAddressLine(0) : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onLocationReceived(Location location) {
    }

    @Override
    public boolean checkLocation(int type) {
        // True once any fix exists, cached or last known.
        return tracker.getLastLocation() != null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(recordTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
