/*
 * Shows a five-row device checklist of automatic time, GPS provider, internet, HTTP connectivity
 * and last location. Tapping a row sends the user to the matching system screen or asks for
 * location permission. Each row is a StatusRecord at a fixed index of settingItems, parallel to
 * settingLabels and settingIcons, and each check overwrites its own slot. refreshSettings runs all
 * checks; it is called 1.5 s after onCreate, from the refresh menu item, and from onRefresh.
 * Destruction of this screen, and provider changes inside configured hours, open UserPermission.
 */
package com.dm.fft;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model.StatusRecord;

import com.dm.Utils.LocationTracker;
import com.dm.Utils.NetworkChecker;
import com.dm.fft.adapter.GeneralSettingAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class GeneralSettings extends Activity implements AdapterView.OnItemClickListener, LocationTracker.LocationCallback {

    ListView listView;
    /**
     * One record per row, in the same order as settingLabels and settingIcons; onCreate fills all
     * five slots with one shared placeholder, which each check replaces with its own object.
     */
    ArrayList<StatusRecord> settingItems = new ArrayList<StatusRecord>();
    String[] settingLabels = {"Auto Time", "GPS Connectivity", "Internet", "HTTP Request", "Location"};
    Integer[] settingIcons = {R.drawable.ic_access_time_black_48dp, R.drawable.ic_gps_black_48dp, R.drawable.ic_equalizer_black_48dp, R.drawable.ic_request_black_48dp, R.drawable.ic_location_on_black_48dp};
    /**
     * Results of the checks, by row index, as written by refreshSettings.
     */
    boolean[] settingEnabled = new boolean[5];
    GeneralSettingAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Created in onCreate with this activity as its callback; checkLocation reads its last
     * location.
     */
    LocationTracker locationHelper;
    SharedPreferences prefs;

    IntentFilter intentFilter;
    BroadcastReceiver pReceiver;

    /**
     * Fills row 3, labelled HTTP Request, with NetworkChecker's connection result, uses its
     * connection description as the row text, and returns the result. Two separate NetworkChecker
     * instances are used, one on the application context and one on the activity.
     */
    private boolean checkNetwork() {
        // check if network
        StatusRecord status = new StatusRecord();
        boolean res = new NetworkChecker(getApplicationContext()).isConnected(this);
        status.setActive(res);
        status.setName(new NetworkChecker(this).getConnectionInfo());
        status.setUnusedD(settingLabels[3]);
        settingItems.set(3, status);


        return res;
    }

    /**
     * Runs each row's check by index from 0 to 4, then closes the progress dialog if it is
     * showing. Row 2 is built inline from NetworkChecker with empty text. That step also creates
     * the adapter and attaches it to listView, after rows 0 and 1 have been written; rows 3 and 4
     * are written into settingItems after the adapter is set.
     */
    private void refreshSettings() {
        for (int i = 0; i < settingLabels.length; i++) {
            if (i == 0)
                settingEnabled[i] = checkAutoTime();
            if (i == 1)
                settingEnabled[i] = checkGpsEnabled();
            if (i == 2) {

                if (new NetworkChecker(getApplicationContext()).isConnected(this)) {
                    StatusRecord status = new StatusRecord();
                    status.setActive(true);
                    status.setUnusedD(settingLabels[i]);
                    status.setName("");
                    settingItems.set(2, status);
                    adapter = new GeneralSettingAdapter(this, settingLabels, settingIcons, settingItems);
                } else {

                    StatusRecord status = new StatusRecord();
                    status.setActive(false);
                    status.setUnusedD(settingLabels[i]);
                    status.setName("");
                    settingItems.set(2, status);
                    adapter = new GeneralSettingAdapter(this, settingLabels, settingIcons, settingItems);
                }

                listView.setAdapter(adapter);
            }
            if (i == 3)
                settingEnabled[i] = checkNetwork();
            if (i == 4)
                settingEnabled[i] = checkLocation(2);
        }
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            Log.e("", "!==========================================");
            Log.e("interbet", settingEnabled.toString());
            Log.e("", "=============================================");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Any exception from LocationManager counts as GPS disabled; the result becomes row 1 with
     * empty text.
     */
    private boolean checkGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {


            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        StatusRecord status = new StatusRecord();
        status.setActive(gpsEnabled);
        status.setUnusedD(settingLabels[1]);
        status.setName("");
        settingItems.set(1, status);
        return gpsEnabled;
    }

    @Override
    public void onLocationReceived(Location location) {

    }

    /**
     * Reads the automatic time and automatic time zone flags, from Settings.Global on API 17 and
     * above and from Settings.System before that, each 0 when unset.
     */
    public boolean checkAutoTime() {
        StatusRecord status = new StatusRecord();
        int autoTime = 0, autoTimeZone = 0;

        boolean res = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            autoTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
            autoTimeZone = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        } else {
            autoTime = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0);
            autoTimeZone = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0);
        }

        // both automatic time and automatic time zone must be on
        if ((autoTime & autoTimeZone) != 1) {
            // Only 1 & 1 gives 1; with automatic time on and automatic zone off, 1 & 0 is 0 and
            // the row shows as inactive.
            res = false;
        } else {
            res = true;
        }
        status.setUnusedD(settingLabels[0]);
        status.setName("");
        status.setActive(res);
        settingItems.set(0, status);
        return res;
    }


    /**
     * Checks fine location only; the row 4 tap asks for coarse and fine together when this returns
     * false.
     */
    public static boolean hasLocationPermission(Activity context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether LocationTracker has a last location. Only type 2 writes row 4 and asks for
     * updates again; onCreate passes 1, which just queries the tracker, while refreshSettings
     * passes 2. A location at latitude 12.5 and longitude 77.25 shows as "12.5,77.25".
     */
    public boolean checkLocation(int type) {
        boolean flag = false;
        Location loc = locationHelper.getLastLocation();
        flag = loc != null;
        StatusRecord status = null;
        if (type == 2) {
            status = new StatusRecord();
            status.setActive(flag);
            String locStr = (loc != null ? (loc.getLatitude() + "," + loc.getLongitude()) : "No Location");
            status.setName(locStr);
            status.setUnusedD(settingLabels[4]);
            settingItems.set(4, status);
            locationHelper.requestLocationUpdates();
        }

        return flag;
    }

    /**
     * Starts DashBoardNew; this activity is not finished here.
     */
    public void goBack(View view) {
        Intent intent = new Intent(this, DashBoardNew.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        listView = findViewById(R.id.listView);

        // One placeholder fills every slot, so the set calls in the checks have indexes 0 to 4 to
        // replace.
        StatusRecord r = new StatusRecord();
        for (int i = 0; i < settingLabels.length; i++) {
            settingItems.add(r);
        }


        // Not cancelable, so the user waits until the delayed refresh dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();


        // Starts updates now, so a location can arrive during the 1.5 s before the first
        // refreshSettings.
        locationHelper = new LocationTracker(this, this);
        locationHelper.requestLocationUpdates();


        checkLocation(1);

        prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefs.getString("DeviceId", "N");
        // The first refresh runs 1.5 s after creation on the main thread, and the dialog is
        // dismissed before the checks run.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                refreshSettings();
            }
        }, 1500);

        // Rows 0 to 3 act only while inactive: date settings for row 0, location source settings
        // for row 1, and the main settings screen for rows 2 and 3. Row 4 asks for coarse and fine
        // location with request code 22 whenever fine location is not granted, whatever the row
        // shows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    if (!settingItems.get(position).getActive()) {
                        Intent intent = new Intent(
                                Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    }
                }

                if (position == 1) {
                    if (!settingItems.get(position).getActive()) {
                        Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(onGPS);
                    }
                }

                if (position == 2) {
                    if (!settingItems.get(position).getActive()) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }

                if (position == 3) {
                    if (!settingItems.get(position).getActive()) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }

                if (position == 4) {

                    if (!hasLocationPermission(GeneralSettings.this)) {
                        ActivityCompat.requestPermissions(GeneralSettings.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION}, 22);
                    }

                }
            }
        });

        // Provider changes during the configured hours open UserPermission; only the hour digits
        // count, start included and end excluded, so "08:00" to "18:00" covers 08:00 through
        // 17:59.
        intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        pReceiver = new BroadcastReceiver() {

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:

                        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_SESSION_DATA", MODE_PRIVATE);
                        if (sharedPreferences.contains("FROM_TIME")) {
                            String fromTime = sharedPreferences.getString("FROM_TIME", "10:00");
                            String toTime = sharedPreferences.getString("TO_TIME", "21:00");
                            String startHour = fromTime.substring(0, 2);
                            String endHour = toTime.substring(0, 2);
                            Calendar calendar = Calendar.getInstance();
                            if (Integer.valueOf(startHour) <= calendar.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.HOUR_OF_DAY) < Integer.valueOf(endHour)) {

                                Intent i = new Intent(context, UserPermission.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                            }
                        }
                        break;
                }
            }
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_menu, menu);
        return true;
    }

    /**
     * Unregisters the receiver added in onResume, then opens UserPermission in a new task, so each
     * destruction of this screen leads there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pReceiver);
        Intent intent = new Intent(this, UserPermission.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * An empty body that does not call super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only KEYCODE_HOME finishes the activity; the method returns false for every key, reporting
     * it as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("TESTE", "BOTAO HOME");
            finish();

        }

        return false;
    }

    /**
     * menu_refresh reruns the checks after 1.5 s; unlike onRefresh, it does not show the progress
     * dialog first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.menu_refresh:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        refreshSettings();
                    }
                }, 1500);
                return true;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables the pressed view and shows the dialog. After 600 ms it runs refreshSettings, which
     * dismisses the dialog, then enables the view again, so that button cannot be pressed again
     * until the refresh has run.
     */
    public void onRefresh(final View button) {
        button.setEnabled(false);
        if (progressDialog != null)
            progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSettings();
                button.setEnabled(true);
            }
        }, 600);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request code, fine location is asked for again with code 22 until it is
        // granted, unless the user has chosen not to be asked again.
        if (!hasLocationPermission(GeneralSettings.this) && ActivityCompat.shouldShowRequestPermissionRationale(GeneralSettings.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(GeneralSettings.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 22);
        }
    }

    /**
     * Registers the receiver on each resume; onDestroy unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(pReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
