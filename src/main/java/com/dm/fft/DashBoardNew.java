/*
 * Runs the field attendance dashboard: a clock with online and GPS indicators refreshed every
 * second, and four check-in steps (day start, lunch start, lunch end, day end) that open one after
 * another. The open step is kept in the "Visit_Setting" preferences as one boolean per step, where
 * false means tappable, together with the date "DT" the flags belong to; onCreate repaints the
 * buttons from these flags and resets them when the date changes. A tap captures the battery level
 * and the step's type code, then either posts the record through MarkAttendanceTask when online or
 * inserts it through AttendanceDao. Both paths advance the same flags and save the last-marked
 * text, status and type in "APP_SESSION_DATA". Location readings from the fused client land in the
 * latitude, longitude and accuracy strings that both paths read. The screen also schedules alarms
 * and periodic work, registers receivers on its first resume, and restarts the recording and
 * uploading services from many lifecycle callbacks.
 */
package com.dm.fft;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.database.AttendanceDao;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dm.Utils.AppUtils;
import com.dm.Utils.BatteryMonitor;
import com.dm.Utils.CustomToast;
import com.dm.Utils.HttpRequest;
import com.dm.Utils.NetworkChecker;
import com.dm.Utils.NotificationHelper;
import com.dm.Utils.WorkManagerWorker;
import com.dm.Utils.ZipHelper;
import com.dm.Utils.events.Callback;
import com.dm.services.RecordingService;
import com.dm.services.UploadingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.scottyab.rootbeer.RootBeer;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import secure.prefs.store.PreferenceStore;
import secure.prefs.store.errors.PreferenceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardNew extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener,Callback, LocationListener
{
    /**
     * Static filter naming the clock tick, time-zone change and manual time change actions, built
     * once for the class.
     */
    private static final IntentFilter timeChangeFilter = new IntentFilter();
    static {
        timeChangeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }

    TextView timeMinuteView, timeAmPmView, dayView, dateView;
    /**
     * Request code for the permission prompt raised by onDiagnostic; onRequestPermissionsResult
     * matches it to open GeneralSettings.
     */
    private static int diagnosticPermissionRequest = 1;
    TextView dsLabelView;
    /**
     * Type code of the step being marked: "DS", "LS", "LE" or "DE", set by the matching tap
     * handler just before the upload or local insert. MarkAttendanceTask and markAttendance both
     * read this field directly and compare it case-insensitively against lowercase codes to pick
     * their branch.
     */
    String attendanceType = "";
    /**
     * Device number read in onCreate from "MyPref" key "DeviceId", falling back to "N"; sent as
     * "DeviceNo" in the attendance JSON.
     */
    String deviceId;
    NetworkChecker networkChecker;

    public DashBoardNew() {
        // Time change receiver that is built but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // On any of the three clock actions, when automatic time or automatic time zone is
                // off, posts a notification linking to date settings, opens UserPermission and
                // finishes this screen.
                if ((action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIME_TICK)
                        || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) && !isAutoTimeEnabled()) {
                    new NotificationHelper(DashBoardNew.this).notifySettings("Please enable auto time update", Settings.ACTION_DATE_SETTINGS);
                    startActivity(new Intent(DashBoardNew.this, UserPermission.class));
                    finish();
                }
            }
        };
    }

    /**
     * Reverse-geocodes one point to the first address line of the first match. It returns "" when
     * NetworkChecker reports offline, when the geocoder finds nothing, or when any exception is
     * thrown, which is printed and swallowed. The geocoder call blocks the calling thread; it is
     * reached from MarkAttendanceTask's worker thread and from markAttendance.
     */
    public String getAddressFromLocation(double latitude, double longitude) {
        String address = "";
        if (new NetworkChecker(getApplicationContext()).isOnline(getApplicationContext())) {
            Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return address;
    }

    /**
     * Maps the active network to "connected" when it is connected or connecting and to
     * "disconnected" otherwise, including when no network is active at all; the per-second task
     * compares the result case-insensitively to pick the indicator.
     */
    public String getNetworkStatus(Context context){
        String status;
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if(activeNetwork.isConnectedOrConnecting())
                    status = "connected";
                else
                    status = "disconnected";
            }
            else
                status = "disconnected";
            return status;
    }

    /**
     * Reports whether a service with the given class name appears among running services;
     * Integer.MAX_VALUE asks for the whole list. Callers wrap it in try/catch and start the
     * services anyway if the lookup throws.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Two private preference files read throughout: sessionPrefs ("APP_SESSION_DATA") holds the
     * last-marked text, status and type, the support number, the leave flag and the last-updated
     * text; enviroPrefs holds the employee code for the greeting. Both are assigned partway
     * through onCreate.
     */
    SharedPreferences sessionPrefs, enviroPrefs;

    /**
     * Request code for a startup permission prompt; onRequestPermissionsResult treats it the same
     * way as diagnosticPermissionRequest.
     */
    private static int startupPermissionRequest = 201;

    GoogleApiClient googleApiClient;
    /**
     * Text that speakMessage reads aloud; each caller assigns it first. At startup it holds the
     * greeting, which onInit speaks once the engine is ready, or stays "" when the screen was
     * launched from a push.
     */
    String speechText = "";

    /**
     * Latest location as strings, written only by logLocation and empty until the first reading
     * arrives. An empty latitude makes both attendance paths skip geocoding and send "" for the
     * address and coordinates.
     */
    String latitude = "", longitude = "",locationTime = "";
    private Location lastLocation;
    BroadcastReceiver gpsStateReceiver;

    private BroadcastReceiver connectivityReceiver;

    TextView onlineStatusView;
    TextView locStatusView;
    /**
     * Accuracy of the latest reading in metres as text, such as "12.5"; sent as "Ga" and stored as
     * "gps_accuracy".
     */
    String gpsAccuracy = "";

    private IntentFilter gpsFilter = null;
    LinearLayout dsLayout, deLayout, lsLayout, leLayout;
    ImageView chatImage;
    ImageView callSupportImage;
    ImageView attendanceTypeImage;

    PreferenceStore preferenceStore;
    TextView attendanceMarkedAtView;
    TextView statusTimeView;
    TextView dataUpdatedView;

    /**
     * Captured when the activity object is created; onCreate formats it as yyyy-MM-dd to compare
     * with the stored "DT" date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set true in onCreate, which shows the install toast itself; ensureServicesRunning on API 26
     * and above shows it once more and clears the flag, so later calls stay silent.
     */
    boolean showInstallToast = false;
    /**
     * Main-thread handler that runs pendingTask, the once-per-second refresh; onDestroy removes
     * the callback to end the loop.
     */
    Handler handler;
    Runnable pendingTask;
    LinearLayout leaveLayout;
    View leaveDivider;
    TextToSpeech textToSpeech;
    /**
     * Keeps onResume's receiver registration, root check, update check and battery prompt to the
     * first resume of this instance; without it each return to the screen would register the same
     * receivers again.
     */
    boolean firstResume = true;
    HorizontalScrollView scrollContainer;

/**
 * True only when both automatic time and automatic time zone read 1. API 18 and above read
 * Settings.Global, older releases Settings.System; a missing setting defaults to 0 and so gives
 * false. Example: auto time on and auto zone off read 1 then 0, giving false.
 */
public boolean isAutoTimeEnabled(){
    int autoDate;
    if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
        autoDate = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME,0);
        if (autoDate == 1) {
            autoDate = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE,0);
            if (autoDate == 1)
                return true;
            else
                return false;
        }
        else
            return false;
    }
    else
    {
        autoDate = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME,0);
        if (autoDate == 1)
        {
            autoDate = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME_ZONE,0);
            if (autoDate == 1)
                return true;
            else
                return false;
        }
        else
            return false;
    }
}

/**
 * Listener for the app-local "data_updated" broadcast, registered in onResume and removed in
 * onDestroy; it reveals and refreshes the last-updated label.
 */
private BroadcastReceiver dataUpdatedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dash_board_new);

        preferenceStore = new PreferenceStore(this);
        dataUpdatedReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.log("sender on dashboard=="+intent.getStringExtra("data"));
                dataUpdatedView.setVisibility(View.VISIBLE);
                // The label is set from sessionPrefs and then again from preferenceStore, so the
                // secure store's value is the one left on screen; the same pair appears in the
                // clock task and in onResume.
                dataUpdatedView.setText(sessionPrefs.getString("LOCATION_UPDATED_AT", ""));
                dataUpdatedView.setText(preferenceStore.getString("LOCATION_UPDATED_AT", ""));
            }
        };
        TextView visionLabelTv = findViewById(R.id.vlabel);
        TextView pNameTv = findViewById(R.id.pName);
        timeMinuteView = findViewById(R.id.timeM);
        timeAmPmView = findViewById(R.id.timeAmPm);
        dayView = findViewById(R.id.dayTv);
        dateView = findViewById(R.id.dateTv);
        leaveLayout = findViewById(R.id.llLeave);
        leaveDivider = findViewById(R.id.view_leave);
        scrollContainer = findViewById(R.id.horiScroll);
        nav = findViewById(R.id.nv);
        flPip = findViewById(R.id.flMain);
        imgLogo = findViewById(R.id.imgLogo);
        showInstallToast = true;
        try {
            // Shows versionName and versionCode of this package; a lookup failure is printed and
            // leaves the label as laid out.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            visionLabelTv.setText("Version Name: " + packageInfo.versionName + " Version Code: " + packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts connecting the location client early; once connected, onConnected calls
        // requestLocationUpdates, which does nothing until the client reports a connection.
        buildGoogleClient();

        Toast.makeText(getApplicationContext(), "Service Successfully Installed", Toast.LENGTH_LONG).show();
        dsLayout = findViewById(R.id.dslayout);
        deLayout = findViewById(R.id.delayout);
        lsLayout = findViewById(R.id.lslayout);
        leLayout = findViewById(R.id.lelayout);

        chatImage = findViewById(R.id.chatImgView);
        callSupportImage = findViewById(R.id.callSupport);
        onlineStatusView = findViewById(R.id.imgOnlineStatus);
        locStatusView = findViewById(R.id.imgLocStatus);
        attendanceTypeImage = findViewById(R.id.imgAttendanceType);
        attendanceMarkedAtView = findViewById(R.id.txtAttendanceMarkedAt);
        statusTimeView = findViewById(R.id.txtStatusTime);
        dataUpdatedView = findViewById(R.id.txtDataUpdated);

        dsLabelView = findViewById(R.id.dsLabel);
        markLeaveButton = findViewById(R.id.markLeave);
        // Each launch reschedules the two 15-minute alarms and enqueues the periodic sync work;
        // the alarm PendingIntents and the unique work name keep repeated calls from piling up.
        scheduleUploadAlarm();
        scheduleRecordingAlarm();
        scheduleSyncWork();
        // Splitting this pattern on spaces gives [0] short weekday, [1] day, [2] month, [3] year,
        // [4] hh:mm:ss and [5] the am/pm marker; the indexes rely on each field being one
        // space-free token. Example: tokens "09:07:33" and "pm" show as "09:07:33" and "PM".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy hh:mm:ss a", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        timeMinuteView.setText(currentDateandTime.split(" ")[4]);
        timeAmPmView.setText(currentDateandTime.split(" ")[5].toUpperCase());
        // The day-month-year text set on the next line replaces this weekday, and dayView is left
        // for the first clock tick to fill.
        dateView.setText(currentDateandTime.split(" ")[0]);
        dateView.setText(currentDateandTime.split(" ")[1] + " " + currentDateandTime.split(" ")[2] + " " + currentDateandTime.split(" ")[3]);

        handler = new Handler();
        // Refreshes the clock and the network/GPS indicators every second
        pendingTask = new Runnable() {
            public void run() {
                // Same split as in onCreate, but "EEEE" puts the full weekday name in token [0]
                // for dayView.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMM yyyy hh:mm:ss a", Locale.getDefault());
                String currentDateandTime = sdf.format(new Date());
                timeMinuteView.setText(currentDateandTime.split(" ")[4]);
                timeAmPmView.setText(currentDateandTime.split(" ")[5].toUpperCase());
                dayView.setText(currentDateandTime.split(" ")[0]);
                dateView.setText(currentDateandTime.split(" ")[1] + " " + currentDateandTime.split(" ")[2] + " " + currentDateandTime.split(" ")[3]);
                dataUpdatedView.setVisibility(View.VISIBLE);
                dataUpdatedView.setText(sessionPrefs.getString("LOCATION_UPDATED_AT", ""));
                dataUpdatedView.setText(preferenceStore.getString("LOCATION_UPDATED_AT", ""));
                String networkStatus = getNetworkStatus(DashBoardNew.this);
                // Connected or connecting shows the green "Online" label, anything else the grey
                // "Offline" one.
                if(networkStatus.equalsIgnoreCase("connected")) {
                    onlineStatusView.setText("Online  ");
                    onlineStatusView.setTextColor(getResources().getColor(R.color.colorOnLine));
                    onlineStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.online_circle), null);
                }
                else {
                    onlineStatusView.setText("Offline  ");
                    onlineStatusView.setTextColor(getResources().getColor(R.color.colorTextOffline));
                    onlineStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.offline_circle), null);
                }

                // The icon follows the GPS provider alone, so a device with only network location
                // enabled shows as off.
                if (isGpsEnabled()) {
                    locStatusView.setText("");
                    locStatusView.setTextColor(getResources().getColor(R.color.colorOnLine));
                    locStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_loc_on), null);
                } else {
                    locStatusView.setText("");
                    locStatusView.setTextColor(getResources().getColor(R.color.colorTextOffline));
                    locStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_loc_off), null);
                }
                // Re-posts itself one second later, so the refresh continues until onDestroy
                // removes pendingTask from the handler.
                handler.postDelayed(this, 1000);
            }
        };
        // post() queues the first run instead of running it now, so it executes after onCreate
        // returns; by then sessionPrefs, assigned further down, is set, which the task's first
        // read needs.
        handler.post(pendingTask);

        // Fades opacity from 0 to 1 over 500 ms and back again, forever, so the online label
        // blinks with a one-second full cycle.
        Animation mAnimation = new AlphaAnimation(0, 1);
        mAnimation.setDuration(500);
        mAnimation.setStartOffset(10);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(Animation.INFINITE);

        // blinking online status
        onlineStatusView.startAnimation(mAnimation);

        chatImage.setVisibility(View.GONE);
        callSupportImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Falls back to a built-in number unless "SUPPORT_NUMBER" holds a non-empty value.
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                String supportMbNo = "+915550100100";
                if (!TextUtils.isEmpty(sessionPrefs.getString("SUPPORT_NUMBER",""))) {
                    supportMbNo = sessionPrefs.getString("SUPPORT_NUMBER", "");
                }
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportMbNo));
                startActivity(callIntent);
            }
        });

        networkChecker = new NetworkChecker(DashBoardNew.this);

        // Today's date as yyyy-MM-dd; equality with "DT" decides whether the stored step flags
        // belong to today or must be reset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateToStr = formatter.format(calendar.getTime());
        sessionPrefs = getSharedPreferences("APP_SESSION_DATA", MODE_PRIVATE);
        enviroPrefs = getSharedPreferences("ENVIRO_SESSION_DATA", MODE_PRIVATE);
        pNameTv.setText("Hi, " + enviroPrefs.getString("Empcode", ""));
        // The greeting is queued for speech only on a normal launch; a push launch keeps
        // speechText "" and the task moves to the back shortly after.
        if (!getIntent().hasExtra("fromPush")) {
            speechText = pNameTv.getText().toString().trim();
        }
        // The engine starts asynchronously and calls onInit on this activity, which sets the
        // language and speaks speechText.
        textToSpeech = new TextToSpeech(this, this);
        textToSpeech.setPitch(0.6f);
        dsLabelView.setText(sessionPrefs.getString("visit_start_text", "Mark Attendance"));
        deviceId = getSharedPreferences("MyPref", MODE_PRIVATE).getString("DeviceId", "N");

        // The leave row and its divider show only when "LeaveModule" equals "Y", in any case.
        if (sessionPrefs.getString("LeaveModule", "").equalsIgnoreCase("Y")) {
            leaveLayout.setVisibility(View.VISIBLE);
            leaveDivider.setVisibility(View.VISIBLE);
        } else {
            leaveLayout.setVisibility(View.GONE);
            leaveDivider.setVisibility(View.GONE);
        }

        visitSettingsPrefs = getSharedPreferences("Visit_Setting", MODE_PRIVATE);
        // First run on this device: none of the four step flags exist, so they are created with
        // only day start open (DS false, the rest true) and stamped with today's date.
        if (!visitSettingsPrefs.contains("DS") && !visitSettingsPrefs.contains("LS") && !visitSettingsPrefs.contains("LE") && !visitSettingsPrefs.contains("DE")) {
            SharedPreferences.Editor editor = visitSettingsPrefs.edit();
            editor.putBoolean("DS", false);
            editor.putBoolean("LS", true);
            editor.putBoolean("LE", true);
            editor.putBoolean("DE", true);
            editor.putString("DT", dateToStr);
            editor.commit();
            lsLayout.setBackgroundResource(R.drawable.blue_button_style);
            leLayout.setBackgroundResource(R.drawable.blue_button_style);
            deLayout.setBackgroundResource(R.drawable.blue_button_style);
            attendanceTypeImage.setVisibility(View.GONE);
            attendanceMarkedAtView.setText("Please Mark Your Attendance");
            attendanceMarkedAtView.setGravity(Gravity.CENTER);
            statusTimeView.setVisibility(View.GONE);
        } else {
            // Same-day restore. A false flag paints its button green and scrolls to it, a true
            // flag paints it blue. The checks run DS, LS, LE, DE and each scroll is posted in
            // order, so the last open step decides the final position. Example after lunch start:
            // DS true, LS true, LE false, DE true gives a green lunch-end button and a scroll to
            // index 2.
            if (visitSettingsPrefs.getString("DT", "").equalsIgnoreCase(dateToStr)) {
                if (visitSettingsPrefs.getBoolean("DS", false)) {
                    lsLayout.setBackgroundResource(R.drawable.blue_button_style);
                    leLayout.setBackgroundResource(R.drawable.blue_button_style);
                    dsLayout.setBackgroundResource(R.drawable.blue_button_style);
                } else {
                    scrollToButton(0);
                    dsLayout.setBackgroundResource(R.drawable.green_button_style);
                }
                if (visitSettingsPrefs.getBoolean("LS", false)) {
                    lsLayout.setBackgroundResource(R.drawable.blue_button_style);
                } else {
                    lsLayout.setBackgroundResource(R.drawable.green_button_style);
                    scrollToButton(1);
                }
                if (visitSettingsPrefs.getBoolean("LE", false)) {
                    leLayout.setBackgroundResource(R.drawable.blue_button_style);
                } else {
                    leLayout.setBackgroundResource(R.drawable.green_button_style);
                    scrollToButton(2);
                }
                if (visitSettingsPrefs.getBoolean("DE", false)) {
                    deLayout.setBackgroundResource(R.drawable.blue_button_style);
                } else {
                    deLayout.setBackgroundResource(R.drawable.green_button_style);
                    scrollToButton(4);
                }
                // The icon reflects the last step marked today; an unknown or missing type hides
                // it and shows the prompt instead.
                if (sessionPrefs.getString("VISIT_MARKED_TYPE", "").equalsIgnoreCase("DS")) {
                    attendanceTypeImage.setVisibility(View.VISIBLE);
                    attendanceTypeImage.setImageResource(R.mipmap.ic_st_visit);
                } else if (sessionPrefs.getString("VISIT_MARKED_TYPE", "").equalsIgnoreCase("LS")) {
                    attendanceTypeImage.setVisibility(View.VISIBLE);
                    attendanceTypeImage.setImageResource(R.mipmap.ic_st_lunch);
                } else if (sessionPrefs.getString("VISIT_MARKED_TYPE", "").equalsIgnoreCase("LE")) {
                    attendanceTypeImage.setVisibility(View.VISIBLE);
                    attendanceTypeImage.setImageResource(R.mipmap.ic_et_lunch);
                } else if (sessionPrefs.getString("VISIT_MARKED_TYPE", "").equalsIgnoreCase("DE")) {
                    attendanceTypeImage.setVisibility(View.VISIBLE);
                    attendanceTypeImage.setImageResource(R.mipmap.ic_et_visit);
                } else {
                    attendanceTypeImage.setVisibility(View.GONE);
                    attendanceMarkedAtView.setText("Please Mark Your Attendance");
                    attendanceMarkedAtView.setGravity(Gravity.CENTER);
                }
                // A saved marked text replaces the prompt, including the one set just above when
                // the type is missing.
                if (!TextUtils.isEmpty(sessionPrefs.getString("VISIT_MARKED", ""))) {
                    attendanceMarkedAtView.setText(sessionPrefs.getString("VISIT_MARKED", ""));
                    attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
                }
                // The status reads "Online" when the last mark reached the server and "Offline"
                // when it was only stored locally; the colour follows.
                if (sessionPrefs.getString("VISIT_MARKED_STATUS", "").equalsIgnoreCase("Online")) {
                    statusTimeView.setTextColor(getResources().getColor(R.color.colorTextDone));
                } else {
                    statusTimeView.setTextColor(getResources().getColor(R.color.colorTextOffline));
                }
                statusTimeView.setText(sessionPrefs.getString("VISIT_MARKED_STATUS", ""));

            } else {
                //reset dashboard values
                attendanceTypeImage.setVisibility(View.GONE);
                attendanceMarkedAtView.setText("Please Mark Your Attendance");
                attendanceMarkedAtView.setGravity(Gravity.CENTER);
                // On a new day the last-marked text, status and type are removed with commit, then
                // the flags reset to day start open with today's date, so yesterday's last step
                // does not carry over.
                sessionPrefs.edit().remove("VISIT_MARKED").commit();
                sessionPrefs.edit().remove("VISIT_MARKED_STATUS").commit();
                sessionPrefs.edit().remove("VISIT_MARKED_TYPE").commit();

                statusTimeView.setVisibility(View.GONE);
                SharedPreferences.Editor editor = visitSettingsPrefs.edit();
                editor.putBoolean("DS", false);
                editor.putBoolean("LS", true);
                editor.putBoolean("LE", true);
                editor.putBoolean("DE", true);
                editor.putString("DT", dateToStr);
                editor.commit();
                lsLayout.setBackgroundResource(R.drawable.blue_button_style);
                leLayout.setBackgroundResource(R.drawable.blue_button_style);
                deLayout.setBackgroundResource(R.drawable.blue_button_style);
            }
        }
        // Starts the services unless both already run; if the running-service lookup throws,
        // starts them anyway.
        try {
            if (!(isServiceRunning(RecordingService.class) && isServiceRunning(UploadingService.class)))
                ensureServicesRunning();
        } catch (Exception e) {
            ensureServicesRunning();
        }
        gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Receiver for location provider changes, registered in onResume with gpsFilter.
        gpsStateReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    Calendar now = Calendar.getInstance();
                    AppUtils.writeLog(DashBoardNew.this, "==GPS changed**at**" + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + "\n");
                    final SharedPreferences sessionPref = context.getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE);
                    // Acts only when working hours were saved. The first two characters of
                    // FROM_TIME and TO_TIME are read as hours, so values need two-digit hours such
                    // as "09:00". The range includes the start hour and excludes the end: with
                    // "10:00" and "21:00", a change at 14:xx redirects to UserPermission and one
                    // at 21:xx does nothing. TO_TIME falls back to "21:00" when absent.
                    if (sessionPref.contains("FROM_TIME")) {
                        String fromTime = sessionPref.getString("FROM_TIME", "10:00");
                        String toTime = sessionPref.getString("TO_TIME", "21:00");
                        Calendar calendar = Calendar.getInstance();
                        // Inside working hours, send the user back to the permission screen
                        if (Integer.valueOf(fromTime.substring(0, 2)) <= calendar.get(Calendar.HOUR_OF_DAY)
                                && calendar.get(Calendar.HOUR_OF_DAY) < Integer.valueOf(toTime.substring(0, 2))) {
                            Intent permissionIntent = new Intent(context, UserPermission.class);
                            // The new-task and clear-top flags let the receiver's context start
                            // the screen; finishAffinity then closes this task's activities.
                            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(permissionIntent);
                            finishAffinity();
                        }
                    }
                }

            }
        };
        connectivityReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Calendar calendar = Calendar.getInstance();
                    // Each connectivity broadcast is logged with the new status and time and
                    // triggers ensureServicesRunning.
                    AppUtils.writeLog(DashBoardNew.this, "***Network changed***" + getNetworkStatus(DashBoardNew.this) + "**at**" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "\n");
                    ensureServicesRunning();
                }

            }
        };

        if (getIntent() != null && getIntent().hasExtra("fromPush")) {
            // A push launch with "fromPush" equal to "yes" in any case sends the whole task to the
            // background 1 ms later, after creation has finished, so the dashboard starts without
            // staying in front.
            if (getIntent().getStringExtra("fromPush").equalsIgnoreCase("yes")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveTaskToBack(true);
                    }
                }, 1);
            }
        }
    }

    /**
     * Runs for each ACTION_BATTERY_CHANGED broadcast, including the sticky one delivered at
     * registration. Below 40 percent it logs level and status; from 21 to 39 it also restarts the
     * services. Example: 30 logs and restarts, 15 only logs, 40 or more does nothing. A missing
     * level extra counts as 0.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Battery Level
            int batteryLevel = intent.getIntExtra("level", 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (batteryLevel < 40) {
                AppUtils.writeLog(DashBoardNew.this, "****Battery level***" + batteryLevel + "%" + "***Battery Status***" + status);
                if (batteryLevel > 20)
                    ensureServicesRunning();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches by request code. 21 is the location-settings resolution from
        // requestLocationUpdates: accepted retries, cancelled shows the GPS dialog. 22 returns
        // from the settings screen opened by that dialog: GPS on retries, still off shows the
        // non-cancelable dialog again, holding the user there until GPS is enabled. 87 re-enables
        // the leave button and, when the result carries "data" true, records and announces the
        // leave.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            AppUtils.log("PM activation request code.");
        } else if (requestCode == 43) {
            if (resultCode != RESULT_OK) {
                // App download failed
                Log.e(DashBoardNew.class.getSimpleName(), "onActivityResult: app download failed");
            }
        } else if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                requestLocationUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                showEnableGpsDialog();
            }
        } else if (requestCode == 22) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    requestLocationUpdates();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showEnableGpsDialog();
            }

        } else if (requestCode == 87) {
            markLeaveButton.setEnabled(true);
            if (data != null) {
                boolean isSubmitted = data.getBooleanExtra("data", false);
                if (isSubmitted) {
                    sessionPrefs.edit().putBoolean("leaveMarked", true).commit();
                    speechText = "You have successfully applied Leave.\n Enjoy Your Day";
                    speakMessage();

                }
            }

        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Picture-in-picture hides the navigation bar and leaving it shows the bar again; the logo
        // stays hidden in both modes and the frame visible.
        if (isInPictureInPictureMode) {
            imgLogo.setVisibility(View.GONE);
            nav.setVisibility(View.GONE);

        } else {
            imgLogo.setVisibility(View.GONE);
            nav.setVisibility(View.VISIBLE);
        }
        flPip.setVisibility(View.VISIBLE);
    }

    ImageView imgLogo;
    FrameLayout flPip;
    RelativeLayout nav;
    /**
     * Text and status of the most recent mark, rebuilt on each success and saved to sessionPrefs
     * so onCreate can restore them.
     */
    String visitMarkedText = "", visitMarkedStatus = "";
    /**
     * Raw reply shared by MarkAttendanceTask and ExportLogTask; each writes it in doInBackground
     * and reads it in onPostExecute.
     */
    String serverResponse = "";
    /**
     * One dialog field shared by both tasks and by checkAppUpdate's callbacks, which dismiss
     * whatever dialog it currently holds.
     */
    ProgressDialog progressDialog;
    SharedPreferences visitSettingsPrefs;
    Button markLeaveButton;

    /**
     * Online path for a step. onPreExecute shows a non-cancelable dialog that blocks further taps,
     * doInBackground posts one record, and onPostExecute either advances the steps as "Online" or
     * hands the same type to markAttendance.
     */
    class MarkAttendanceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DashBoardNew.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
            serverResponse = "";
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Value under "pid" in the secure store, or "0" when it is empty or reading it throws.
            String pId = "0";
            try {
                if (!TextUtils.isEmpty(new PreferenceStore(DashBoardNew.this).getString("pid"))) {
                    pId = new PreferenceStore(DashBoardNew.this).getString("pid");
                }
            } catch (PreferenceException e) {
                e.printStackTrace();
            }

            try {
        // Builds a one-element JSON array. "CD" and "CT" both carry the current instant as whole
        // seconds since the epoch, e.g. 1234567 ms becomes 1234. Latitude is parsed back to double
        // only for geocoding, which runs here on the worker thread.
        JSONArray attendance = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("DeviceNo", deviceId);
                    jsonObject.put("Lt", latitude);
                    jsonObject.put("Lg", longitude);
                    jsonObject.put("Pid", pId);
                    jsonObject.put("CD", System.currentTimeMillis() / 1000);
                    jsonObject.put("CT", System.currentTimeMillis() / 1000);
                    jsonObject.put("Bt", batteryLevel);
                    jsonObject.put("Ga", gpsAccuracy);
            jsonObject.put("LType", attendanceType);
            jsonObject.put("address", latitude.isEmpty() ? "" : getAddressFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude)));

        attendance.put(jsonObject);

        String myUrl = AppUtils.getBaseUrl(DashBoardNew.this) + "/jwebservice.asmx/InsertLocationDetails_Attendance2";
        ContentValues attendanceParams = new ContentValues();
        attendanceParams.put("Attendance", attendance.toString());
        HttpRequest req = new HttpRequest(myUrl, attendanceParams);

        if (myUrl.contains("https://")) {
            serverResponse = req.sendSecure();
        }else
            serverResponse = req.send();


    } catch (Exception ex) {
        ex.printStackTrace();
    }
        return null;
}

@Override
protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Quotes are stripped before comparing, so a quoted "yes", or YES, counts as accepted;
        // anything else falls through to local storage.
        serverResponse = serverResponse.replaceAll("\"", "");
        if (serverResponse.equalsIgnoreCase("yes")) {

            // Each accepted step closes itself and opens only the next in the flags: DS opens LS,
            // LS opens LE, LE opens DE, and DE leaves all four closed until "DT" no longer matches
            // today. The flags are written with apply, while the marked text, status and type are
            // committed synchronously.
            String message = "";
            if (attendanceType.equalsIgnoreCase("ds")) {
                message = "Good Luck! Have a wonderful visit";
                speechText = "Good Luck! Have a wonderful visit";
                speakMessage();

                SharedPreferences.Editor editor = visitSettingsPrefs.edit();
                editor.putBoolean("DS", true);
                dsLayout.setBackgroundResource(R.drawable.blue_button_style);
                lsLayout.setBackgroundResource(R.drawable.button_style);
                editor.putBoolean("LS", false);
                editor.putBoolean("LE", true);
                editor.putBoolean("DE", true);
                editor.apply();


                attendanceTypeImage.setVisibility(View.VISIBLE);
                statusTimeView.setVisibility(View.VISIBLE);
                dataUpdatedView.setVisibility(View.VISIBLE);
                attendanceTypeImage.setImageResource(R.mipmap.ic_st_visit);
                visitMarkedText = "Visit Started at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
                visitMarkedStatus = "Online";
                sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "DS").commit();
                attendanceMarkedAtView.setText(visitMarkedText);
                attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
                statusTimeView.setTextColor(getResources().getColor(R.color.colorTextDone));
                statusTimeView.setText(visitMarkedStatus);
                scrollToButton(1);

            } else if (attendanceType.equalsIgnoreCase("ls")) {
                message = "Let's enjoy lunch";
                speechText = "Let's enjoy lunch";
                speakMessage();

                SharedPreferences.Editor editor = visitSettingsPrefs.edit();
                lsLayout.setBackgroundResource(R.drawable.blue_button_style);
                leLayout.setBackgroundResource(R.drawable.dark_button_style);
                editor.putBoolean("DS", true);
                editor.putBoolean("LS", true);
                editor.putBoolean("LE", false);
                editor.putBoolean("DE", true);
                editor.apply();
                attendanceTypeImage.setVisibility(View.VISIBLE);
                statusTimeView.setVisibility(View.VISIBLE);
                dataUpdatedView.setVisibility(View.VISIBLE);
                visitMarkedText = "Lunch Started at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
                visitMarkedStatus = "Online";
                sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "LS").commit();
                attendanceTypeImage.setImageResource(R.mipmap.ic_st_lunch);
                attendanceMarkedAtView.setText(visitMarkedText);
                attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
                statusTimeView.setTextColor(getResources().getColor(R.color.colorTextDone));
                statusTimeView.setText(visitMarkedStatus);
                scrollToButton(2);

            } else if (attendanceType.equalsIgnoreCase("le")) {
                message = "Let's continue visit";
                speechText = "Let's continue visit";
                speakMessage();

                leLayout.setBackgroundResource(R.drawable.blue_button_style);
                deLayout.setBackgroundResource(R.drawable.green_button_style);

                SharedPreferences.Editor editor = visitSettingsPrefs.edit();
                editor.putBoolean("DS", true);
                editor.putBoolean("LS", true);
                editor.putBoolean("LE", true);
                editor.putBoolean("DE", false);
                editor.apply();
                attendanceTypeImage.setVisibility(View.VISIBLE);
                statusTimeView.setVisibility(View.VISIBLE);
                dataUpdatedView.setVisibility(View.VISIBLE);
                visitMarkedText = "Lunch End at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
                visitMarkedStatus = "Online";
                sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "LE").commit();
                attendanceTypeImage.setImageResource(R.mipmap.ic_et_lunch);
                attendanceMarkedAtView.setText(visitMarkedText);
                attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
                statusTimeView.setTextColor(getResources().getColor(R.color.colorTextDone));
                statusTimeView.setText(visitMarkedStatus);
                scrollToButton(4);

            } else if (attendanceType.equalsIgnoreCase("de")) {
                message = "Good Job! You have completed today's visit";
                speechText = "Good Job! You have completed today's visit";
                speakMessage();

                SharedPreferences.Editor editor = visitSettingsPrefs.edit();
                editor.putBoolean("DS", true);
                editor.putBoolean("LS", true);
                editor.putBoolean("LE", true);
                editor.putBoolean("DE", true);
                editor.apply();
                attendanceTypeImage.setVisibility(View.VISIBLE);
                statusTimeView.setVisibility(View.VISIBLE);
                dataUpdatedView.setVisibility(View.VISIBLE);
                deLayout.setBackgroundResource(R.drawable.blue_button_style);
                visitMarkedText = "Visit Completed at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
                visitMarkedStatus = "Online";
                sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
                sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "DE").commit();
                attendanceTypeImage.setImageResource(R.mipmap.ic_et_visit);
                attendanceMarkedAtView.setText(visitMarkedText);
                attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
                statusTimeView.setTextColor(getResources().getColor(R.color.colorTextDone));
                statusTimeView.setText(visitMarkedStatus);
                scrollToButton(4);

            }
            // Stamps "Last data updated at" plus the time in both stores; the on-screen label
            // reads the secure store's copy.
            String latestDateTime = "Last data updated at " +(new SimpleDateFormat("dd MMM yy hh:mm a",Locale.getDefault())).format(new Date());
            sessionPrefs.edit().putString("LOCATION_UPDATED_AT",latestDateTime).commit();
            preferenceStore.putString("LOCATION_UPDATED_AT",latestDateTime);

            SweetAlertDialog success = new SweetAlertDialog(DashBoardNew.this, SweetAlertDialog.SUCCESS_TYPE);
            success.setContentText(message);
            success.show();
        } else {
            // Server did not accept the attendance, store it locally
            markAttendance(attendanceType);
        }
        // Runs after either outcome, so the services are checked once the mark is finished.
        try {
            if (!(isServiceRunning(RecordingService.class) && isServiceRunning(UploadingService.class)))
                ensureServicesRunning();
        } catch (Exception e) {
            ensureServicesRunning();
        }
    }
}


/**
 * Offline path for a step, also taken when the server does not accept an upload. It inserts one
 * row with coordinates, time in seconds, type, accuracy, battery and address, then, only when the
 * insert returns a positive row id, repeats the step transitions of MarkAttendanceTask with status
 * "Offline". The branches test the attendanceType field, and each caller passes that same field as
 * eType. Any exception is printed and nothing is shown.
 */
private void markAttendance(String eType){
        try{


        AttendanceDao attendanceDao=new AttendanceDao(this);
        attendanceDao.open();
        ContentValues attendanceValue = new ContentValues();
        attendanceValue.put("latitude",latitude);
        attendanceValue.put("logitude",longitude);
        attendanceValue.put("tap_time", System.currentTimeMillis() / 1000);
        attendanceValue.put("attendance_type", eType);
        attendanceValue.put("gps_accuracy", gpsAccuracy);
        attendanceValue.put("battery_level", batteryLevel);
        // Geocoding here runs on the main thread, since each caller is a tap handler or
        // onPostExecute.
        attendanceValue.put("address", latitude.isEmpty() ? "" : getAddressFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude)));

        long rowId = attendanceDao.insert(attendanceValue);
        attendanceDao.close();
        // A row id of 0 or less skips all feedback and leaves the flags unchanged, so the same
        // step stays open.
        if (rowId > 0) {
        String message = "";
        if (attendanceType.equalsIgnoreCase("ds")) {
        message = "Good Luck! Have a wonderful visit";
        speechText = "Good Luck! Have a wonderful visit";
        speakMessage();

        SharedPreferences.Editor editor = visitSettingsPrefs.edit();
        editor.putBoolean("DS", true);
        dsLayout.setBackgroundResource(R.drawable.blue_button_style);
        lsLayout.setBackgroundResource(R.drawable.button_style);
        editor.putBoolean("LS", false);
        editor.putBoolean("LE", true);
        editor.putBoolean("DE", true);
        editor.apply();
        attendanceTypeImage.setVisibility(View.VISIBLE);
        statusTimeView.setVisibility(View.VISIBLE);
        visitMarkedText = "Visit Started at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
        visitMarkedStatus = "Offline";
        sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "DS").commit();
        attendanceTypeImage.setImageResource(R.mipmap.ic_st_visit);
        attendanceMarkedAtView.setText(visitMarkedText);
        attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
        statusTimeView.setTextColor(getResources().getColor(R.color.colorTextOffline));
        statusTimeView.setText(visitMarkedStatus);

        scrollToButton(1);
        } else if (attendanceType.equalsIgnoreCase("ls")) {
        message = "Let's enjoy lunch";
        speechText = "Let's enjoy lunch";
        speakMessage();

        SharedPreferences.Editor editor=visitSettingsPrefs.edit();
        lsLayout.setBackgroundResource(R.drawable.blue_button_style);

        leLayout.setBackgroundResource(R.drawable.dark_button_style);
        editor.putBoolean("DS", true);
        editor.putBoolean("LS", true);
        editor.putBoolean("LE", false);
        editor.putBoolean("DE", true);
        editor.apply();
        attendanceTypeImage.setVisibility(View.VISIBLE);
        statusTimeView.setVisibility(View.VISIBLE);
        visitMarkedText = "Lunch Started at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
        visitMarkedStatus = "Offline";
        sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "LS").commit();
        attendanceTypeImage.setImageResource(R.mipmap.ic_st_lunch);
        attendanceMarkedAtView.setText(visitMarkedText);
        attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
        statusTimeView.setTextColor(getResources().getColor(R.color.colorTextOffline));
        statusTimeView.setText(visitMarkedStatus);

        scrollToButton(2);
        } else if (attendanceType.equalsIgnoreCase("le")) {
        message = "Let's continue visit";
        speechText = "Let's continue visit";
        speakMessage();

        leLayout.setBackgroundResource(R.drawable.blue_button_style);
        deLayout.setBackgroundResource(R.drawable.green_button_style);

        SharedPreferences.Editor editor = visitSettingsPrefs.edit();
        editor.putBoolean("DS", true);
        editor.putBoolean("LS", true);
        editor.putBoolean("LE", true);
        editor.putBoolean("DE", false);
        editor.apply();
        attendanceTypeImage.setVisibility(View.VISIBLE);
        statusTimeView.setVisibility(View.VISIBLE);
        dataUpdatedView.setVisibility(View.VISIBLE);
        visitMarkedText = "Lunch End at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
        visitMarkedStatus = "Offline";
        sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "LE").commit();
        attendanceTypeImage.setImageResource(R.mipmap.ic_et_lunch);
        attendanceMarkedAtView.setText(visitMarkedText);
        attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
        statusTimeView.setTextColor(getResources().getColor(R.color.colorTextOffline));
        statusTimeView.setText(visitMarkedStatus);
        scrollToButton(4);
        } else if (attendanceType.equalsIgnoreCase("de")) {
        message = "Good Job! You have completed today's visit";
        speechText = "Good Job! You have completed today's visit";
        speakMessage();

        SharedPreferences.Editor editor = visitSettingsPrefs.edit();
        editor.putBoolean("DS", true);
        editor.putBoolean("LS", true);
        editor.putBoolean("LE", true);
        editor.putBoolean("DE", true);
        editor.apply();
        deLayout.setBackgroundResource(R.drawable.blue_button_style);
        attendanceTypeImage.setVisibility(View.VISIBLE);
        statusTimeView.setVisibility(View.VISIBLE);
        visitMarkedText = "Visit Completed at " + (new SimpleDateFormat("hh:mm a",Locale.getDefault())).format(new Date());
        visitMarkedStatus = "Offline";
        sessionPrefs.edit().putString("VISIT_MARKED", visitMarkedText).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_STATUS", visitMarkedStatus).commit();
        sessionPrefs.edit().putString("VISIT_MARKED_TYPE", "DE").commit();
        attendanceTypeImage.setImageResource(R.mipmap.ic_et_visit);
        attendanceMarkedAtView.setText(visitMarkedText);
        attendanceMarkedAtView.setGravity(Gravity.CENTER_VERTICAL);
        statusTimeView.setTextColor(getResources().getColor(R.color.colorTextOffline));
        statusTimeView.setText(visitMarkedStatus);

        scrollToButton(4);
        }
        SweetAlertDialog sweetDialog=new SweetAlertDialog(DashBoardNew.this,SweetAlertDialog.SUCCESS_TYPE);
        sweetDialog.setContentText(message);
        sweetDialog.setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
        // After the user confirms, a device still offline gets the Wi-Fi prompt, and the services
        // are checked before the dialog closes.
        if (!networkChecker.isOnline(DashBoardNew.this)) {
        showWifiPrompt(DashBoardNew.this, "Your data is not posted on portal.\nPlease switch your internet on immediately, if possible.\n" + "else as early as possible.");
        }
        try {
        if (!(isServiceRunning(RecordingService.class) && isServiceRunning(UploadingService.class)))
        ensureServicesRunning();
        } catch (Exception e) {
        ensureServicesRunning();
        }
        sweetAlertDialog.dismiss();
        }
        });
        sweetDialog.show();

        }
        }catch(Exception ex){
        ex.printStackTrace();
        }
        }

/**
 * Scrolls the strip by the summed widths of the children before btnIndex in its inner
 * LinearLayout, stopping early at dsLayout. It runs through post so the children have been
 * measured first. Example: children of width 200 and 180 before index 2 give scrollX 380.
 */
private void scrollToButton(final int btnIndex) {
        scrollContainer.post(new Runnable() {
@Override
public void run() {
        int scrollX = 0;
        for (int i = 0; i < btnIndex; i++) {
        View button = ((LinearLayout) scrollContainer.getChildAt(0)).getChildAt(i);
        if (button == dsLayout) {
        break;
        } else {
        scrollX += button.getWidth();
        }
        }
        scrollContainer.scrollTo(scrollX, 0);
        }
        });
        }

/**
 * Schedules a one-shot wake-up for AlarmBroadCastReceiverU, 1000 * 60 * 15 = 900000 ms after now
 * on the RTC_WAKEUP wall clock. API 23 and above use setExactAndAllowWhileIdle so the
 * alarm also fires in Doze. API 19 to 22 need setExact because set() is inexact there.
 */
private void scheduleUploadAlarm() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(DashBoardNew.this, AlarmBroadCastReceiverU.class);
        // The same target, request code and FLAG_UPDATE_CURRENT yield the same PendingIntent each
        // time, and setting an alarm for it replaces the pending one, so each onCreate moves the
        // single upload alarm 15 minutes out rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DashBoardNew.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + 1000 * 60 * 15,
        pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 15, pendingIntent);
        } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 15, pendingIntent);
        }
        }

/**
 * Same scheduling as scheduleUploadAlarm, aimed at AlarmBroadCastReceiverR. The different target
 * component makes a separate PendingIntent even with request code 0, so the two alarms do not
 * replace each other.
 */
private void scheduleRecordingAlarm() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(DashBoardNew.this, AlarmBroadCastReceiverR.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DashBoardNew.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + 1000 * 60 * 15,
        pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 15, pendingIntent);
        }else   {
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 15, pendingIntent);
        }
        }
/**
 * Asks the update endpoint, passing this build's versionCode, whether a newer build exists. The
 * call is asynchronous and either callback dismisses progressDialog if one is set. The reply must
 * be a JSON array whose first object has "newUpdate" and "url"; a missing key throws
 * JSONException, which is printed, and no prompt appears. "True" in any case shows a
 * non-cancelable prompt on the UI thread.
 */
private void checkAppUpdate(){
        PackageInfo pInfo;

        try {
        pInfo = getPackageManager().getPackageInfo(DashBoardNew.this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        pInfo = null;
        }
        String currentVersion = String.valueOf(pInfo.versionCode);
        String myUrl = "http://updates.example/and_sync.asmx/MobileApkUpdateCheck?versioncode=" + currentVersion + "&appName=DMTracker";
        Log.e("url name",myUrl);
        OkHttpClient httpClient = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(myUrl);
        httpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
@Override
public void onFailure(Call call, IOException e) {
        if (progressDialog != null) {
        progressDialog.dismiss();
        }
        }

@Override
public void onResponse(Call call, Response response) throws IOException {
        if (progressDialog != null) {
        progressDialog.dismiss();
        }
        if (response.isSuccessful()) {
        try {
        JSONObject json = new JSONArray(response.body().string()).getJSONObject(0);
        String newUpdate = json.getString("newUpdate");
        json.getString("url");
        if (newUpdate.equalsIgnoreCase("True")) {
        // This callback runs on a worker thread, dialogs must be shown on the UI thread
        runOnUiThread(new Runnable() {
@Override
public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardNew.this);
        builder.setCancelable(false);

        builder.setMessage("New Update Available! You must download new update. ");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        // The positive button opens this package's store listing in the store app, and if that app
        // is absent opens the same link in any handler for it.
        final String appPackageName = getPackageName();
        try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).setPackage("com.android.vending"));
        } catch (ActivityNotFoundException anfe) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        }
        });
        builder.show();
        }
        });
        }

        } catch (JSONException e) {
        e.printStackTrace();

        }
        }
        }
        });

        }
/**
 * Uploads the zip prepared by onExport. The worker thread stores the reply in serverResponse;
 * onPostExecute strips quotes and shows "Exported successfully" for "Yes" in any case, otherwise
 * "Export not done". uploadExportLog returns "" on failure, so a failed upload shows the second
 * message.
 */
class ExportLogTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(DashBoardNew.this);
        progressDialog.setTitle("Exporting");
        progressDialog.setMessage("Loading...Please wait");
        progressDialog.setCancelable(false);
        if (progressDialog != null && !progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            serverResponse = uploadExportLog();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (serverResponse != null) {
            serverResponse = serverResponse.replaceAll("\"", "");
            if (serverResponse.equalsIgnoreCase("Yes")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardNew.this);
                builder.setMessage("Exported successfully");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardNew.this);
                builder.setMessage("Export not done");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }

        }
    }
}
    /**
     * Zip built by onExport, set right before ExportLogTask starts and read by uploadExportLog.
     */
    File exportFile;
    /**
     * Posts exportFile as multipart form part "file" under its own name, plus "DeviceNo" from
     * "MyPref" (default "N"). execute() blocks, so this runs only from the task's worker thread. A
     * non-2xx reply throws IOException, which is caught and yields "". The body is built before
     * the try, so a failure there propagates to ExportLogTask's catch.
     */
    private String uploadExportLog() {
        String resp = "";
        SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        MultipartBody.Builder multiPartBodyRequestBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", this.exportFile.getName(),
                        RequestBody.create(MediaType.parse("*/*"), this.exportFile))
                .addFormDataPart("DeviceNo", sharedPref.getString("DeviceId", "N"));


        String myUrl = AppUtils.getBaseUrl(DashBoardNew.this)+"/jwebservice.asmx/ExportUserLog_V6_0";


        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(myUrl);

            requestBuilder.post(multiPartBodyRequestBuilder.build());
            // try-with-resources closes the response and its body once the text has been read.
            try (Response response = httpClient.newCall(requestBuilder.build()).execute()) {

                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                resp = response.body().string();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Log.e("Debug", "error: " + e.getMessage(), e);
        }
        return resp;
    }

/**
 * Non-cancelable prompt whose only button opens location settings with request code 22;
 * onActivityResult checks GPS again on return and shows this again if it is still off.
 */
public void showEnableGpsDialog() {
        new AlertDialog.Builder(this)
        .setMessage("Please enable GPS for proper functioning of App, also ensure that Location enabled with High Accuracy.")
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 22);
        }
        }).setCancelable(false).show();
        }
/**
 * On API 23 and above, when the app is not already exempt from battery optimisation, opens the
 * system prompt asking to exempt it; otherwise does nothing.
 */
private void requestIgnoreBatteryOptimization(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Intent intent = new Intent();
        String packageName = DashBoardNew.this.getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
        }
        }
        }

    /**
     * Runs only with a connected client and both location permissions granted. The last known
     * location is read first; once the settings check passes,
     * the 1000/500 ms high-accuracy request keeps it current. Statuses other than SUCCESS and
     * RESOLUTION_REQUIRED are ignored.
     */
    private void requestLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {

            int permissionCheckCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionCheckFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheckCoarse == PackageManager.PERMISSION_GRANTED && permissionCheckFine == PackageManager.PERMISSION_GRANTED) {
                // This first read is stored but not passed to logLocation; only the read after a
                // successful settings check updates the coordinate strings.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                LocationRequest locationRequest = LocationRequest.create();
                // Asks for updates every 1000 ms, accepting them as often as every 500 ms, at high
                // accuracy.
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(500);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);

                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                        .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                // Settings can pass while the GPS provider itself is off; that
                                // case shows the enable dialog instead of subscribing.
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    showEnableGpsDialog();
                                } else {
                                    try {
                                        int permissionCheckFine = ContextCompat.checkSelfPermission(DashBoardNew.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                        if (permissionCheckFine == PackageManager.PERMISSION_GRANTED) {
                                            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                            logLocation(lastLocation);
                                            // Registers this activity as the listener, so each new
                                            // reading arrives in onLocationChanged; onDestroy
                                            // removes it.
                                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, DashBoardNew.this);
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    Log.i("TAG", "All location settings are satisfied.");
                                }
                                break;

                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // The answer to the system's settings dialog returns to
                                    // onActivityResult with code 21.
                                    status.startResolutionForResult(DashBoardNew.this, 21);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each reading replaces the stored coordinates, so a mark uses the latest one received
        // before the mark reads the fields.
        lastLocation = location;
        logLocation(location);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs each time the client reports a connection, starting the settings check and location
        // updates.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Online, disables the leave button until a result with request code 87 re-enables it;
     * offline, shows a toast and leaves the button enabled.
     */
    public void onMarkLeave(View view) {
        if (networkChecker.isOnline(this)) {
            markLeaveButton.setEnabled(false);
        } else {
            new CustomToast(this, "Please connect to internet.").show();
        }
    }

    /**
     * Null readings are ignored, keeping the previous values. Values become decimal strings, e.g.
     * latitude 12.9716 becomes "12.9716", and the reading's time stays in epoch milliseconds.
     */
    private void logLocation(Location location) {
        if (location != null) {

            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            locationTime = String.valueOf(location.getTime());
            gpsAccuracy = String.valueOf(location.getAccuracy());
            AppUtils.log("Location from fused client==" + latitude + "," + longitude + " === " + locationTime + " ==== " + gpsAccuracy);
        }
    }

    /**
     * Enqueues WorkManagerWorker every 15 minutes, only while a network is connected and the
     * battery is not low. The unique name "MyWorker" with KEEP leaves an existing schedule
     * untouched, so repeated onCreate calls do not restart the period.
     */
    private void scheduleSyncWork() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();

        PeriodicWorkRequest syncWorkRequest =
                new PeriodicWorkRequest.Builder(WorkManagerWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .build();

        WorkManager.getInstance().enqueueUniquePeriodicWork("MyWorker", ExistingPeriodicWorkPolicy.KEEP, syncWorkRequest);

    }

    /**
     * Any exception from the provider check counts as disabled.
     */
    private boolean isGpsEnabled() {
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;

        try {
            enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * enableAutoManage ties the client to this activity's lifecycle and sends unresolved
     * connection failures to onConnectionFailed; connect() starts connecting right away.
     */
    private synchronized void buildGoogleClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.enableAutoManage(this, 0, this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
        googleApiClient.connect();
    }


    /**
     * Speaks and shows a fixed error when a step that is not open is tapped.
     */
    public void showGreenButtonOnlyMessage(String message) {
        speechText = "Only Green Button Can Be Clicked";
        speakMessage();

        SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        errorDialog.setContentText("Only Green Button Can Be Clicked");
        errorDialog.show();
    }

    /**
     * Starts whichever of the two services is not running. On API 26 and above they start as
     * foreground services: RecordingService at once, UploadingService checked 200 ms later, and if
     * that check had to start it, it is stopped and started again 2 s after that. Below API 26
     * both use startService immediately. A service already running only gets a log line; any
     * exception is printed and swallowed.
     */
    private void ensureServicesRunning() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isServiceRunning(RecordingService.class)) {
                    startForegroundService(new Intent(getApplicationContext(), RecordingService.class));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Time parts are not zero-padded, so 09:05:03 logs as "9:5:3".
                    AppUtils.writeLog(this, "***Dashboard*****RS running at**" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "\n");
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isServiceRunning(UploadingService.class)) {
                            startForegroundService(new Intent(getApplicationContext(), UploadingService.class));
                            // Restart the uploading service shortly after its first start
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    stopService(new Intent(getApplicationContext(), UploadingService.class));
                                    startForegroundService(new Intent(getApplicationContext(), UploadingService.class));
                                }
                            }, 2000);
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            AppUtils.writeLog(DashBoardNew.this, "***Dashboard*****US running at**" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "\n");
                        }
                    }
                }, 200);
                if (showInstallToast) {
                    Toast.makeText(getApplicationContext(), "Service Successfully Installed", Toast.LENGTH_LONG).show();
                    showInstallToast = false;
                }
            } else {
                if (!isServiceRunning(RecordingService.class)) {
                    startService(new Intent(getApplicationContext(), RecordingService.class));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    AppUtils.writeLog(this, "***Dashboard*****RS running at**" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "\n");
                }
                if (!isServiceRunning(UploadingService.class)) {
                    startService(new Intent(getApplicationContext(), UploadingService.class));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    AppUtils.writeLog(this, "***Dashboard*****US running at**" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "\n");
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body, so the back key does nothing and the dashboard stays open.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows a full-screen translucent non-cancelable dialog with the given text and speaks it. OK
     * asks WifiManager to switch Wi-Fi on, then closes the dialog.
     */
    private void showWifiPrompt(final Activity activity, String confirmationText) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        TextView msgTv = layout.findViewById(R.id.tvAlertMsgOffline);
        Button ok = layout.findViewById(R.id.buttonOk);
        msgTv.setText(confirmationText);
        speechText = msgTv.getText().toString();
        speakMessage();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    public void onDayStart(final View view) {
        // Disables the tapped button for 500 ms so a double tap does not start two marks; the step
        // itself stays open until the mark's result closes it.
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                view.setEnabled(true);
            }}, 500);
        // Acts only while "DS" is false, meaning day start is the open step; otherwise shows the
        // green-button error. Battery and type are captured before choosing the online task or the
        // local insert.
        if (!visitSettingsPrefs.getBoolean("DS", false)) {
            batteryLevel = new BatteryMonitor(this).getBatteryLevel(this);
            attendanceType = "DS";
            if (networkChecker.isOnline(this)) {
                new MarkAttendanceTask().execute();
            } else {
                markAttendance(attendanceType);
            }

        } else {
            showGreenButtonOnlyMessage("You can perform action on green button");
        }

    }

    public void onFence(View view) {
        Intent intent = new Intent(DashBoardNew.this, FenceTagging.class);
        startActivity(intent);
    }

    /**
     * Battery level text from BatteryMonitor, captured at each tap; sent as "Bt" and stored as
     * "battery_level".
     */
    String batteryLevel;

    /**
     * Same flow as onDayStart for lunch start, gated on "LS".
     */
    public void onLunchStart(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                view.setEnabled(true);
            }}, 500);
        if (!visitSettingsPrefs.getBoolean("LS", false)) {
            batteryLevel = new BatteryMonitor(this).getBatteryLevel(this);
            attendanceType = "LS";
            if (networkChecker.isOnline(this)) {
                new MarkAttendanceTask().execute();
            } else {
                markAttendance(attendanceType);
            }

        } else {
            showGreenButtonOnlyMessage("You can perform action on green button");
        }

    }

    /**
     * Same flow as onDayStart for lunch end, gated on "LE".
     */
    public void onLunchEnd(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                view.setEnabled(true);
            }}, 500);
        if (!visitSettingsPrefs.getBoolean("LE", false)) {
            batteryLevel = new BatteryMonitor(this).getBatteryLevel(this);
            attendanceType = "LE";
            if (networkChecker.isOnline(this)) {
                new MarkAttendanceTask().execute();
            } else {
                markAttendance(attendanceType);
            }

        } else {
            showGreenButtonOnlyMessage("You can perform action on green button");
        }

    }

    /**
     * Opens GeneralSettings when fine location and storage write are both granted; otherwise asks
     * for seven permissions under diagnosticPermissionRequest. The result handler reads only
     * grantResults[0], which here is WRITE_EXTERNAL_STORAGE, first in this array.
     */
    public void onDiagnostic(View view) {
        int permissionCheckFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int writeStorageCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheckFine == PackageManager.PERMISSION_GRANTED && writeStorageCheck == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(DashBoardNew.this, GeneralSettings.class);
            startActivity(i);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,

                    },
                    diagnosticPermissionRequest);
        }
    }

    /**
     * Same flow as onDayStart for day end, gated on "DE"; once accepted, all four flags are true
     * until the date changes.
     */
    public void onDayEnd(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                view.setEnabled(true);
            }}, 500);
        if (!visitSettingsPrefs.getBoolean("DE", false)) {
            batteryLevel = new BatteryMonitor(this).getBatteryLevel(this);
            attendanceType = "DE";
            if (networkChecker.isOnline(this)) {
                new MarkAttendanceTask().execute();
            } else {
                markAttendance(attendanceType);
            }

        } else {
            showGreenButtonOnlyMessage("You can perform action on green button");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both known codes open GeneralSettings when the first requested permission was granted; a
        // denied first permission, or an empty result from a cancelled request, shows a retry
        // toast. Any other code gets a generic toast.
        if (requestCode == diagnosticPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(DashBoardNew.this, GeneralSettings.class);
                startActivity(i);
            } else {
                new CustomToast(DashBoardNew.this, "Try Again! Permission Required.").show();
            }
        } else if (requestCode == startupPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(DashBoardNew.this, GeneralSettings.class);
                startActivity(i);
            } else {
                new CustomToast(DashBoardNew.this, "Try Again! Permission Required.").show();
            }
        } else {
            Toast.makeText(this, "Unable to get Device Information\n" + "Please grant permission", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Zips today's upload, record and general logs from folders named by dd-MM-yyyy, such as "<app
     * name>/FirstService/<date>/upload_log.txt", into "<external storage>/<app name>/merged", then
     * uploads that file when it exists and the device is online.
     */
    public void onExport(View view) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateToStr = formatter.format(date);
        String path = Environment.getExternalStorageDirectory().toString();
        String destinationFilePath = path + "/" + getString(R.string.app_name) + "/merged";
        ZipHelper.zipFiles(new String[]{
                        path + "/" + getString(R.string.app_name) + "/FirstService/" + dateToStr + "/upload_log.txt",
                        path + "/" + getString(R.string.app_name) + "/FirstService/" + dateToStr + "/record_log.txt",
                        path + "/" + getString(R.string.app_name) + "/GeneralLog/" + dateToStr + "/log.txt"},
                destinationFilePath);
        exportFile = new File(path + "/" + getString(R.string.app_name) + "/merged");
        if (exportFile.exists()) {
            if (networkChecker.isOnline(this)) {
                new ExportLogTask().execute();
            } else {
                Toast.makeText(this, "Internet Connection Error", Toast.LENGTH_LONG).show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardNew.this);
            builder.setMessage("File Not Found");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume already runs on the UI thread, so this runnable executes at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On first resume only: a rooted device gets the blocking warning and no receivers
                // are registered; otherwise the three system receivers and the local
                // "data_updated" receiver are registered, the label is refreshed, the update check
                // runs and the battery exemption is requested.
                if(firstResume){
                    firstResume = false;
                    RootBeer rootBeer = new RootBeer(DashBoardNew.this);
                    if (rootBeer.isRooted()) {
                        Log.e("","true");
                        showRootedWarning();
                    } else {
                        registerReceiver(gpsStateReceiver, gpsFilter);
                        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        LocalBroadcastManager.getInstance(DashBoardNew.this).registerReceiver(dataUpdatedReceiver,new IntentFilter("data_updated"));
                        dataUpdatedView.setVisibility(View.VISIBLE);
                        dataUpdatedView.setText(sessionPrefs.getString("LOCATION_UPDATED_AT", ""));
                        dataUpdatedView.setText(preferenceStore.getString("LOCATION_UPDATED_AT", ""));
                        checkAppUpdate();
                        requestIgnoreBatteryOptimization();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops speech, restarts the services so they outlive the screen, then unregisters
        // receivers, stops the clock loop and ends location updates.
        super.onDestroy();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        ensureServicesRunning();
        try {
            unregisterReceiver(gpsStateReceiver);
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            // never registered: the rooted warning ended the screen before
        }
        LocalBroadcastManager.getInstance(DashBoardNew.this).unregisterReceiver(dataUpdatedReceiver);
        handler.removeCallbacks(pendingTask);
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onStop() {
        super.onStop();
        // Each time the screen stops being visible, the services are checked again.
        ensureServicesRunning();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home or otherwise leaving by user choice also re-checks the services.
        ensureServicesRunning();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, including when this screen's own dialogs open, also re-checks the
        // services.
        if (!hasFocus) {
            ensureServicesRunning();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onInit(int status) {

        // Sets UK English; when it is supported, speaks speechText, which at this point holds the
        // greeting from onCreate or "".
        if (status == TextToSpeech.SUCCESS) {

            int result = textToSpeech.setLanguage(Locale.UK);

            // Checks If the Language Supported Or Not
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakMessage();
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    private void speakMessage() {
        // QUEUE_FLUSH drops anything still being spoken, so a newer message cuts off the previous
        // one.
        textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
    }
    /**
     * Non-cancelable dialog whose Ok finishes this task's activities, so a rooted device cannot go
     * on using the dashboard.
     */
    private void showRootedWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardNew.this);
        builder.setCancelable(false);
        builder.setMessage("This Device is rooted. App is not supported on rooted device for security reason.");
        builder.setPositiveButton("Ok", (dialog, which) -> finishAffinity());
        builder.show();
    }
}
