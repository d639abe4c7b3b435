/*
 * Decides where the app goes at launch and refreshes the session settings from the licence service
 * before showing the dashboard. onCreate sends a device with no stored device id to
 * UserPermission. Otherwise, when online, it calls loadPersonDetails, which sends the device id
 * and phone number in a GET request. On a usable JSON reply it writes the returned settings into
 * the APP_SESSION_DATA preferences and opens DashBoardNew. A stored FROM_TIME value marks an
 * earlier successful load, so offline starts and failed requests fall back to the dashboard with
 * the saved settings. A reply of four characters or fewer is treated as an expired session, which
 * wipes APP_SESSION_DATA and restarts from SplashScreen.
 */
package com.dm.fft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dm.Utils.AppUtils;
import com.dm.Utils.NetworkChecker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class NewMainActivity extends Activity {

    /**
     * Created in loadPersonDetails, dismissed by the request callbacks, and dismissed again in
     * onDestroy so it does not outlive the activity.
     */
    ProgressDialog progressDialog;
    NetworkChecker networkChecker;

    /**
     * The APP_SESSION_DATA preferences, assigned in onCreate before loadPersonDetails runs;
     * onFailure reads this field, so the request must not start before the assignment.
     */
    SharedPreferences prefs;

    /**
     * deviceId comes from MyPref, where "N" means no id has been stored yet; phoneNo comes from
     * APP_SESSION_DATA and is empty when none is stored. Both go into the query string exactly as
     * read.
     */
    String deviceId, phoneNo;

    PackageInfo packageInfo = null;

    /**
     * Shows a non-cancellable progress dialog and enqueues the request. The reply is handled later
     * on an OkHttp worker thread, so this method returns at once with the dialog still showing.
     */
    private void loadPersonDetails() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing... Please wait");

        progressDialog.show();

        OkHttpClient client = AppUtils.createTrustAllClient();

        // A device id of "N" never reaches this line, because onCreate sends that case to
        // UserPermission first.
        String final_url = "http://license.vendor.example/jsonwebservice.asmx/GetPersonDetailFromLicence?DeviceNo=" + deviceId + "&Mobile=" + phoneNo + "&Product=Tracker";

        Request.Builder builder = new Request.Builder();

        builder.url(final_url);
        builder.get();

        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A response body can be read only once, so it is kept in this string and every
                // later check uses this copy.
                String modifiedResponse = response.body().string();

                if (TextUtils.isEmpty(modifiedResponse)) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(NewMainActivity.this, "Some error occurred. Please contact admin.", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Replies longer than four characters are treated as data and shorter ones as an
                // expired session; for example, a two-character body such as "[]" takes the else
                // branch and clears the session.
                if (modifiedResponse.length() > 4) {

                    // Only a 2xx status is parsed; any other status with a long body leaves the
                    // screen as it is.
                    if (response.isSuccessful()) {

                        try {

                            JSONObject jsonObject = new JSONObject(modifiedResponse);

                            // getString throws JSONException when a key is missing, so any absent
                            // required field jumps to the catch before commit runs, and none of
                            // these settings are saved.
                            String name = jsonObject.getString("PersonName");

                            SharedPreferences.Editor editor = getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit();

                            editor.putString("URL", jsonObject.getString("Url"));
                            // The support number falls back to a fixed default when the key is
                            // missing or holds JSON null.
                            editor.putString("SUPPORT_NUMBER", ((jsonObject.has("support_number") && !jsonObject.isNull("support_number")) ? jsonObject.getString("support_number") : "+910000000000"));

                            // Also kept in a static field of AppUtils so other code in the process
                            // can use it without reading preferences; RegistrationForm uses it
                            // when AppUtils.getBaseUrl returns empty.
                            AppUtils.UPLOAD_URL_KEY = jsonObject.getString("Url");

                            editor.putString("Name", jsonObject.getString("PersonName"));
                            editor.putString("FROM_TIME", jsonObject.getString("FromTime"));
                            editor.putString("TO_TIME", jsonObject.getString("ToTime"));

                            // "600" is kept when Interval is missing, JSON null or an empty
                            // string; isNull also returns true for a missing key, so getString is
                            // never reached for one.
                            String interval = "600";

                            if (!jsonObject.isNull("Interval") && !TextUtils.isEmpty(jsonObject.getString("Interval"))) {
                                interval = jsonObject.getString("Interval");
                            }

                            // Same rule as Interval, with "5" as the fallback for UploadInterval.
                            String uploadInterval = "5";

                            if (!jsonObject.isNull("UploadInterval") && !TextUtils.isEmpty(jsonObject.getString("UploadInterval"))) {
                                uploadInterval = jsonObject.getString("UploadInterval");
                            }

                            editor.putString("INTERVAL", interval);
                            editor.putString("UploadInterval", uploadInterval);
                            editor.putString("RetryInterval", jsonObject.getString("RetryInterval"));
                            editor.putString("Degree", jsonObject.getString("Degree"));
                            editor.putString("Sys_Flag", jsonObject.getString("Sys_Flag"));
                            editor.putString("GpsLoc", jsonObject.getString("GpsLoc"));
                            editor.putString("MobileLoc", jsonObject.getString("MobileLoc"));
                            editor.putString("SeniorNumber", jsonObject.getString("SrMobile"));
                            editor.putString("Sms", jsonObject.getString("SrSMS"));
                            // The URL is stored under both "URL" and "Url" with the same value.
                            editor.putString("Url", jsonObject.getString("Url"));
                            editor.putString("visit_start_text", jsonObject.getString("MarkAttendanceTxt"));
                            editor.putString("LeaveModule",jsonObject.getString("LeaveModule"));
                            // commit writes synchronously, so the settings are stored before
                            // DashBoardNew is started below.
                            editor.commit();

                            Intent dashboard = new Intent(NewMainActivity.this, DashBoardNew.class);
                            startActivity(dashboard);
                            // finish removes this screen from the back stack, so Back from the
                            // dashboard does not rerun the lookup.
                            finish();

                        } catch (Exception e) {

                            // A parse failure only dismisses the dialog, leaving the user on this
                            // screen with no further message.
                            e.printStackTrace();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }

                    }

                } else {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // The callback runs off the main thread, so the dialog has to be built inside
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                            builder.setMessage("Session Expired Please Login Again");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences session = getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE);

                                    // Clearing APP_SESSION_DATA also removes FROM_TIME, so later
                                    // offline starts no longer fall back to the dashboard.
                                    session.edit().clear().commit();

                                    startActivity(new Intent(NewMainActivity.this, SplashScreen.class));

                                    // finishAffinity closes this activity and the ones below it in
                                    // the task, so only SplashScreen remains.
                                    finishAffinity();

                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                Log.w("failure Response", e.getMessage().toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // FROM_TIME is written by a successful load above, so a failed request still lets
                // a returning user reach the dashboard with the stored settings.
                if (prefs.contains("FROM_TIME")) {

                    startActivity(new Intent(NewMainActivity.this, DashBoardNew.class));
                    finish();

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                            builder.setMessage("Connection Time Out. Please try again.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retrying restarts this activity, which reruns onCreate and
                                    // the whole lookup.
                                    startActivity(new Intent(NewMainActivity.this, NewMainActivity.class));
                                    finish();

                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracker_activity_main);

        networkChecker = new NetworkChecker(this);

        prefs = getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE);

        try {

            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String VERSION_NAME = packageInfo.versionName;

            String strMake = android.os.Build.MANUFACTURER;

            String strMake_Model = Build.MODEL + "-" + Build.BRAND;

            prefs.getString("REG_ID", "");

        } catch (PackageManager.NameNotFoundException e) {
        }

        SharedPreferences shareData = getSharedPreferences("ENVIRO_SESSION_DATA", Context.MODE_PRIVATE);

        phoneNo = prefs.getString("PhoneNo", "");

        SharedPreferences sp = getSharedPreferences("MyPref", 0);
        // "N" is the default meaning UserPermission has not yet saved a device id; the comparison
        // below ignores case.
        deviceId = sp.getString("DeviceId", "N");

        Intent intent;

        // Without a device id the device must first be registered through UserPermission, which
        // stores DeviceId in MyPref and then opens this activity again.
        if (deviceId.equalsIgnoreCase("N")) {
            intent = new Intent(NewMainActivity.this, UserPermission.class);
            startActivity(intent);
            finish();
        } else {

            SharedPreferences.Editor editor = prefs.edit();

            if (prefs.contains("VERSION_PREV_FLAG")) {

                if (!prefs.getBoolean("VERSION_PREV_FLAG", false)) {
                    editor.putBoolean("VERSION_PREV_FLAG", false);
                } else {
                    editor.putBoolean("VERSION_PREV_FLAG", true);
                }
            }

            // When offline without a stored FROM_TIME there are no settings to run on, so the app
            // shows an error and closes. When offline with stored settings it opens the dashboard
            // directly.
            if (networkChecker.isConnected(NewMainActivity.this)) {
                loadPersonDetails();
            } else {
                if (!prefs.contains("FROM_TIME")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("Internet connection error! Please try again leter");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    startActivity(new Intent(NewMainActivity.this, DashBoardNew.class));
                    finish();
                }
            }
        }
    }

    /**
     * Dismisses the dialog if the activity is destroyed while the request is still running, so the
     * dialog's window is not leaked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

}
