/*
 * Registers the device on first run. It checks for root, asks for battery-optimisation exemption
 * and runtime permissions, then exchanges an employee code with the licence service for a device
 * id. onCreate sends a device that already has a DeviceId in MyPref straight to NewMainActivity.
 * Otherwise the flow runs from the permission request through onRequestPermissionsResult,
 * showEmpCodeDialog and fetchDeviceIdByEmpCode to saveDeviceIdAndProceed, which stores the id and
 * hands over to NewMainActivity. The prefs field holds the MyPref file and is shared between
 * onCreate and saveDeviceIdAndProceed.
 */
package com.dm.fft;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.crypto.AesEncryptor;

import com.dm.Utils.AppUtils;
import com.dm.Utils.CustomToast;
import com.dm.Utils.NetworkChecker;
import com.google.android.gms.security.ProviderInstaller;
import com.scottyab.rootbeer.RootBeer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPermission extends Activity {
    /**
     * Holds MyPref, where DeviceId "N" means none; saveDeviceIdAndProceed writes through it, so
     * onCreate must assign it first.
     */
    SharedPreferences prefs;
    ProgressDialog progressDialog;

    NetworkChecker networkChecker;


    /**
     * Passed with each permission request and matched in onRequestPermissionsResult; any other
     * code reaching that method shows the "Unable to get Device Information" toast.
     */
    private static int permissionRequestCode = 1;

    /**
     * Acts only from API 23, where battery optimisation exists. If the app is already exempt
     * nothing happens; otherwise the system request screen for this package opens and onCreate
     * carries on without waiting for the answer.
     */
    private void requestBatteryExemption() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                return;
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }


    /**
     * Encrypts the code with AesEncryptor and URL-encodes the result as UTF-8 so it fits in the
     * query string, then enqueues the request; the reply is handled on an OkHttp worker thread.
     * Encryption and encoding exceptions go to the caller before any request is sent.
     */
    private void fetchDeviceIdByEmpCode(String emCode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        progressDialog.show();

        String url = "http://license.vendor.example/jsonwebservice.asmx/JGetDeviceIdDetailDecrypt?EmpCode=" + URLEncoder.encode(AesEncryptor.encrypt(emCode), "utf-8");
        Log.e("url name", url);

        OkHttpClient client = AppUtils.createTrustAllClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (progressDialog != null)
                    progressDialog.dismiss();

                // A non-2xx status only dismisses the progress dialog, leaving the employee-code
                // dialog open for another try.
                if (response.isSuccessful()) {

                    try {

                        JSONObject resultObject = new JSONObject(response.body().string());

                        // The device id comes back in UrlMsg; getString throws JSONException when
                        // that key is absent, and that exception is only logged.
                        String deviceId = resultObject.getString("UrlMsg");

                        // Whitespace is trimmed before the empty test and before saving, so a
                        // reply of only spaces counts as empty.
                        if (!TextUtils.isEmpty(deviceId.trim())) {
                            saveDeviceIdAndProceed(deviceId.trim());

                        } else {
                            // The callback is off the main thread, so the dialog is built through
                            // runOnUiThread; its button restarts this activity from onCreate.
                            runOnUiThread(() -> {

                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UserPermission.this);

                                alertBuilder.setCancelable(false);
                                alertBuilder.setMessage("Something went wrong. Please contact Admin.");

                                alertBuilder.setPositiveButton("Ok", (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    startActivity(new Intent(UserPermission.this, UserPermission.class));
                                    finish();
                                });
                                alertBuilder.show();

                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

                String errorMessage = e.getMessage();

                if (progressDialog != null)
                    progressDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the shared AppUtils.errorMessage text rather than the exception's
                        // message; runOnUiThread is needed because the callback runs on a worker
                        // thread.
                        new CustomToast(getApplicationContext(), AppUtils.errorMessage).show();
                    }
                });


            }
        });

    }


    /**
     * The dialog cannot be cancelled, so its button is the only way out; it closes the activity
     * and leaves the device unregistered.
     */
    private void showRootedDeviceDialog() {

        AlertDialog.Builder rootBuilder = new AlertDialog.Builder(UserPermission.this);

        rootBuilder.setCancelable(false);
        rootBuilder.setMessage("This Device is rooted. App is not supported on rooted device for security reason.");

        rootBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        rootBuilder.show();

    }

    /**
     * Asks Google Play services to update the platform security provider in the background; both
     * outcomes are only logged, and onCreate continues without waiting.
     */
    private void installSslProvider() {

        try {
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.e("SSLFix", "New security provider installed.");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    Log.e("SSLFix", "New security provider install failed.");
                }
            });

        } catch (Exception e) {
            Log.e("SSLFix", "Unknown issue trying to install a new security provider", e);
        }


    }

    /**
     * Builds a non-cancellable dialog from emp_id_input_layout whose button validates the code and
     * starts the lookup; nothing here dismisses it, so it stays up while the request runs.
     */
    public void showEmpCodeDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.emp_id_input_layout, null);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setView(dialogView);

        Dialog empCodeDialog = builder.create();
        empCodeDialog.setCancelable(false);

        EditText empCodeField = dialogView.findViewById(R.id.empCodeEdt);
        Button getIdButton = dialogView.findViewById(R.id.getIdFromEmpCode);

        getIdButton.setOnClickListener((view) -> {


            if (networkChecker.isConnected(UserPermission.this)) {

                try {

                    // Length is checked on the trimmed text: "  12 " trims to "12", which has two
                    // characters, fewer than four, so the toast shows and no request is sent.
                    if (!TextUtils.isEmpty(empCodeField.getText().toString().trim())) {

                        if (empCodeField.getText().toString().trim().length() < 4) {
                            new CustomToast(UserPermission.this, "Please enter valid employee code.").show();

                            return;
                        }

                        // Passes the text as typed; the trimming above applies only to the checks.
                        fetchDeviceIdByEmpCode(empCodeField.getText().toString());
                    } else
                        new CustomToast(UserPermission.this, "Please enter employee code.").show();

                } catch (NoSuchPaddingException e) {
                    // Encryption and encoding failures are only printed, so the dialog stays open
                    // with no message.
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else
                new CustomToast(UserPermission.this, "Please connect to Internet").show();
        });

        empCodeDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracker_activity_main);

        // isSMS is reset to false on every start of this screen, before any other check.
        SharedPreferences smsPreferences = getSharedPreferences("SMS_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smsPreferences.edit();
        editor.putBoolean("isSMS", false);
        editor.commit();

        installSslProvider();

        networkChecker = new NetworkChecker(this);

        Intent intent;

        // 0 is the value of MODE_PRIVATE, so both lookups return the same MyPref file.
        prefs = getSharedPreferences("MyPref", 0);
        String dDeviceId = prefs.getString("DeviceId", "N");

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        RootBeer rootBeer = new RootBeer(this);

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        System.out.println("android id====" + android_id);

        // A rooted device stops here at the dialog; neither the battery request nor the
        // registration flow runs.
        if (rootBeer.isRooted()) {
            Log.e("", "true");
            showRootedDeviceDialog();

        } else {
            requestBatteryExemption();
            // Devices that already have an id skip registration and go straight to
            // NewMainActivity.
            if (prefs.getString("DeviceId", "N").equalsIgnoreCase("N")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Only fine location is tested, but the whole list is requested when it is
                    // missing. return stops onCreate, so the employee-code dialog then comes from
                    // onRequestPermissionsResult. Below API 23 the dialog is shown directly.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CLEAR_APP_CACHE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
                        return;
                    }
                }
                showEmpCodeDialog();
            } else {
                intent = new Intent(UserPermission.this, NewMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    void saveDeviceIdAndProceed(String deviceIds) {


        SharedPreferences.Editor editor = prefs.edit();
        // commit is synchronous, so the read just below sees the new value.
        editor.putString("DeviceId", deviceIds);
        editor.commit();

        String ddeviceId = prefs.getString("DeviceId", "N");

        // A returned id equal to "N" in any case looks like no id at all, so the flow does not
        // advance and asks for permissions again instead.
        if (!ddeviceId.equalsIgnoreCase("N")) {

            startActivity(new Intent(UserPermission.this, NewMainActivity.class));
            finish();

        } else {

            ActivityCompat.requestPermissions(UserPermission.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CLEAR_APP_CACHE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET}, permissionRequestCode);

        }
    }


    /**
     * Apart from the superclass call, only request code 199 with RESULT_OK is acted on, by closing
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 199 && resultCode == RESULT_OK) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        if (requestCode == permissionRequestCode) {

            // Only the first entry is tested, which is WRITE_EXTERNAL_STORAGE in both request
            // lists; the location and other grants are not checked here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                try {
                    showEmpCodeDialog();

                } catch (Exception ne) {
                    ne.printStackTrace();
                }

            } else {
                new CustomToast(UserPermission.this, "Try Again! Permission Required.").show();
            }

        } else {
            Toast.makeText(
                    this,
                    "Unable to get Device Information\nPlease grant permission", Toast.LENGTH_SHORT).show();
        }

    }
}
