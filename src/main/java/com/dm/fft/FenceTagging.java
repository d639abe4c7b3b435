/*
 * Collects a party name and a party code, pairs them with the latest fused location, and records
 * the tag either by posting a form to the server or by inserting a row through FenceDao. onCreate
 * builds a GoogleApiClient whose connection, plus a delayed second attempt, starts location
 * updates, and each update overwrites mLastLocation. submitParty validates the fields in a fixed
 * order, then calls postFence when NetworkChecker reports a network and saveFence otherwise. A
 * failed post also ends in saveFence. A providers-changed receiver, registered in onResume, opens
 * UserPermission inside a configured hour window.
 */
package com.dm.fft;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.FenceDao;
import app.model.ItemInfo;

import com.dm.Utils.AppUtils;
import com.dm.Utils.CustomToast;
import com.dm.Utils.MessageFragment;
import com.dm.Utils.NetworkChecker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for tagging a party at the current location. The record goes to the server when a network
 * is available, and into the local FenceDao otherwise or when the post fails. Every path of
 * submitParty must dismiss the progress dialog that it opens first.
 */
public class FenceTagging extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, LocationListener {
    /**
     * Built in buildGoogleApiClient; startLocationUpdates does nothing until it reports connected,
     * and onDestroy passes it to removeLocationUpdates.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * A new instance is made on each saveFence call and closed straight after the insert.
     */
    FenceDao fenceDao;
    /**
     * Opened by submitParty on each save; closed by a failed validation step, by saveFence, or by
     * either HTTP callback.
     */
    ProgressDialog progressDialog;
    IntentFilter intentFilter;
    BroadcastReceiver pReceiver;
    /**
     * Read once from the MyPref preferences in onCreate, "N" when none is stored, and sent as the
     * DeviceId form field.
     */
    private String deviceId;
    /**
     * Kept in step with preferredCheckBox by its change listener; both save paths send it as
     * "true" or "false".
     */
    boolean isPreferred = false;
    /**
     * Latest location: seeded from getLastLocation, then replaced by every onLocationChanged.
     * submitParty will not save while it is null.
     */
    Location mLastLocation;
    MessageFragment dialog;

    /**
     * Builds an ItemInfo from the two text fields, the given location and the current wall-clock
     * time in milliseconds, inserts it, and reports the outcome in a MessageFragment. The party
     * code goes into add1 and the state argument into add2; both callers pass isPreferred as
     * "true" or "false". Only a row id other than -1 or -2 clears the form. It reads and clears
     * views, so it must run on the UI thread; the HTTP failure path posts it with runOnUiThread
     * for that reason.
     */
    private void saveFence(Location mLastLocation, String state) {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setName(partyNameField.getText().toString());
        itemInfo.setAdd1(partyCodeField.getText().toString());
        itemInfo.setAdd2(state);
        itemInfo.setLatitude(String.valueOf(mLastLocation.getLatitude()));
        itemInfo.setLongitude(String.valueOf(mLastLocation.getLongitude()));
        itemInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // Open and close bracket just the insert, so no database handle outlives this call.
        fenceDao = new FenceDao(FenceTagging.this);
        fenceDao.open();
        long rowId = fenceDao.insert(itemInfo);
        fenceDao.close();
        if (rowId == -2) { // already tagged for someone else
            progressDialog.dismiss();
            dialog = MessageFragment.newInstance("This location is already tagged for someone else.");
            dialog.show(getFragmentManager(), "q");

        } else if (rowId == -1) {
            // -1 means the insert itself failed; the fields are kept so the user can try again.
            progressDialog.dismiss();
            dialog = MessageFragment.newInstance("There is problem in saving record!" );
            dialog.show(getFragmentManager(), "q");

        } else {
            progressDialog.dismiss();
            dialog = MessageFragment.newInstance("Record has been successfully saved");
            // The dialog tag "s" marks success, while both failure branches use "q".
            dialog.show(getFragmentManager(), "s");
            clearFields();
        }
    }

    private void logLocation(Location location) {
        if (location != null) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            String lat = String.valueOf(latitude);
            String lnth = String.valueOf(longitude);

            String timestamp = String.valueOf(location.getTime());

            float accuracy = location.getAccuracy();

        }
    }

    /**
     * Excludes the whole window's view tree from autofill; onCreate calls this only on API 26 and
     * above, where setImportantForAutofill exists.
     */
    private void disableAutofill() {
        getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    // connection suspended
    @Override
    public void onConnectionSuspended(int cause) {

    }

    // connected
    @Override
    public void onConnected(Bundle bundle) {

        // Starts updates as soon as the client connects; the delayed call in onCreate is a second
        // attempt 500 ms after creation.
        startLocationUpdates();

    }

    /**
     * Requests one-second, high-accuracy fused updates, but only when the client is connected and
     * fine location is granted; otherwise it returns silently. It first asks SettingsApi whether
     * the device settings meet the request. RESOLUTION_REQUIRED opens the system dialog with
     * request code 21, and onActivityResult calls back into this method on either answer. SUCCESS
     * reads the last known location and subscribes this activity to updates. Other status codes
     * take no action.
     */
    private void startLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Seeds mLastLocation at once, so a save can work before the first update arrives; the
            // result is null when the provider has no cached location.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(1 * 1000); // 1 second, in milliseconds
            mLocationRequest.setFastestInterval(500); // half a second, in milliseconds
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {

                    Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        // The device settings fall short of the request, and the user can change
                        // them in a system dialog.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // Request code 21 is matched in onActivityResult, which runs this
                                // method again.
                                status.startResolutionForResult(FenceTagging.this, 21);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SUCCESS:

                            try {

                                // Permission is checked again because this callback runs later
                                // than the first check.
                                if (ContextCompat.checkSelfPermission(FenceTagging.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    logLocation(mLastLocation);
                                    // Delivers each new location to onLocationChanged until
                                    // onDestroy removes the listener.
                                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, FenceTagging.this);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Log.i("TAG", "All location settings are satisfied.");
                            break;
                    }
                }
            });
        }
    }

    /**
     * enableAutoManage with client id 0 lets Play services connect and disconnect the client along
     * with this activity's lifecycle, and connect is also called here directly. A successful
     * connection reaches onConnected, which starts updates.
     */
    synchronized private void buildGoogleApiClient() {


        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.enableAutoManage(this, 0, this);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        apiClientBuilder.addApi(LocationServices.API);
        mGoogleApiClient = apiClientBuilder.build();
        mGoogleApiClient.connect();
    }

    // connection failed
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each new reading replaces the stored one, so a save always uses the latest location
     * received.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }

    /**
     * onCreate wires only the save button to this listener; the menu_save item reaches the same
     * submitParty through onOptionsItemSelected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            submitParty();
        }

    }

    /**
     * Posts the tag as a form to the JInsertFenceAddress_New1 endpoint on an OkHttp background
     * thread and returns at once. Both callbacks dismiss the progress dialog first. A JSON body
     * whose ResultMsg is "Y" clears the form, any other ResultMsg is shown as a toast, and a body
     * that will not parse goes through the colon fallback. A transport failure stores the tag
     * locally with saveFence. UI work goes through runOnUiThread because OkHttp calls back off the
     * main thread.
     */
    public void postFence(String partyName, String partyCode, final String lat, final String lon, final String location) {

        OkHttpClient client = AppUtils.getHttpClient();
        FormBody body;


        // falls back to the default base URL when none is stored
        String url = (TextUtils.isEmpty(AppUtils.getBaseUrl(this)) ? AppUtils.UPLOAD_URL_KEY : AppUtils.getBaseUrl(this)) + "/jwebservice.asmx/JInsertFenceAddress_New1";

        // isPreferredParty is "true" or "false", and DeviceId is "N" when no id was stored.
        body = new FormBody.Builder()
                .add("PartyName", partyName)
                .add("PartyCode", partyCode)
                .add("latitude", lat)
                .add("longitude", lon)
                .add("address", location)
                .add("DeviceId", deviceId)
                .add("isPreferredParty", String.valueOf(isPreferred)).build();


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A response body can be read only once, so its text is kept in responseString for
                // parsing, logging and the fallback.
                String responseString = response.body().string();
                // Strips every double quote before parsing; org.json accepts unquoted keys and
                // values, so {"ResultMsg":"Y"} becomes {ResultMsg:Y} and still parses.
                responseString = responseString.replaceAll("\"", "");
                AppUtils.log("Server URL " + url + "\nServer Response:" + responseString.replaceAll("\"", "") + "\n**Fence Data on Server **\n");

                final JSONObject jObj;
                try {
                    jObj = new JSONObject(responseString);
                    // Compared case-insensitively, so "y" also counts as success.
                    if(jObj.getString("ResultMsg").equalsIgnoreCase("Y")){

                        // Clears the same three views that clearFields resets, here inline on the
                        // UI thread.
                        runOnUiThread(() -> {

                            new CustomToast(FenceTagging.this,"Party added successfully.").show();
                            partyNameField.getText().clear();
                            partyCodeField.getText().clear();
                            preferredCheckBox.setChecked(false);
                        });

                    }else {
                        // Any other ResultMsg is shown to the user as is, and the fields are kept.
                        String message = jObj.getString("ResultMsg");
                        runOnUiThread(() -> new CustomToast(FenceTagging.this, message).show());
                    }



                } catch (JSONException e) {
                    e.printStackTrace();

                    // Fallback for text that does not parse. It keeps the part between the first
                    // and second colon and drops braces, so {Message:Saved} shows "Saved". Text
                    // without a colon is shown whole.
                    String[] parts = responseString.split(":");
                    String res = (parts.length > 1 ? parts[1] : responseString).replace("}", "");

                    runOnUiThread(() ->

                            new CustomToast(FenceTagging.this, res).show()
                    );


                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }


                AppUtils.log("Server URL " + url + "Error: " + e.getMessage() + "\n*****Fence Data on Server failed *******\n");
                // kept locally like an offline tag, so the upload sends it later
                runOnUiThread(() -> saveFence(mLastLocation, String.valueOf(isPreferred)));

            }
        });
    }

    /**
     * The two lookaheads demand at least one letter and one digit, and the body allows only ASCII
     * letters and digits, nine or more. With the length check in submitParty exactly nine remain:
     * "DGJ100447" passes, "123456789" fails for lacking a letter, and "DGJ-10044" fails on the
     * hyphen.
     */
    public boolean isValidPartyCode(String partyCode) {
        String regex = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{9,}$";
        return Pattern.compile(regex).matcher(partyCode).matches();
    }

    /**
     * Unticking the box fires its change listener, which sets isPreferred back to false.
     */
    public void clearFields(){
        partyNameField.setText("");
        partyCodeField.setText("");

        preferredCheckBox.setChecked(false);
    }

    /**
     * Validates in a fixed order and stops at the first failure: party code empty, party code not
     * nine letters and digits with at least one of each, party name empty, no location yet. A
     * field failure sets an error on that field and moves focus to it. A missing location shows a
     * dialog instead. When all checks pass, the open dialog is left for postFence's callbacks or
     * saveFence to close.
     */
    public void submitParty() {
        // Shown before validation starts, as an indeterminate dialog.
        progressDialog = ProgressDialog.show(FenceTagging.this, "Saving", "Please wait...", true);
        if (TextUtils.isEmpty(partyCodeField.getText().toString())) {
            progressDialog.dismiss();
            partyCodeField.setError("Please fill party code");
            partyCodeField.requestFocus();

        } else if (partyCodeField.getText().toString().length() != 9 || !isValidPartyCode(partyCodeField.getText().toString())) {
            progressDialog.dismiss();
            partyCodeField.setError("ALP/Party Code Length Should be 9 digit with Alphanumeric (e.g DGJ100447)");
            partyCodeField.requestFocus();


        } else if (TextUtils.isEmpty(partyNameField.getText().toString())) {
            progressDialog.dismiss();
            partyNameField.setError("Please fill party name");
            partyNameField.requestFocus();

        } else if (mLastLocation == null) {
            // A location is required because both the server form and the local record carry its
            // latitude and longitude.
            progressDialog.dismiss();
            dialog = MessageFragment.newInstance("Location Not Found");
            dialog.show(getFragmentManager() , "q");

        } else {


            // online: send to server, offline: store locally
            if (NetworkChecker.isNetworkAvailable(this))
                postFence(partyNameField.getText().toString(), partyCodeField.getText().toString(), String.valueOf(mLastLocation.getLatitude()), String.valueOf(mLastLocation.getLongitude()), getAddress(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            else
                saveFence(mLastLocation, String.valueOf(isPreferred));
        }
    }


    /**
     * Reverse-geocodes to the first address line of the single best match, in the device locale.
     * Returns an empty string when there is no match, when the Geocoder throws, or when it returns
     * null, since the resulting exception is caught too. It runs synchronously on the caller's
     * thread, which inside submitParty is the UI thread.
     */
    public String getAddress(double lat, double lon) {
        String loc = "";
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses.size() > 0)
                loc = addresses.get(0).getAddressLine(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return loc;
    }


    /**
     * Handles the settings dialog started with code 21. Both OK and cancel rerun
     * startLocationUpdates, so a cancelled dialog appears again while the settings still fall
     * short; other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                startLocationUpdates();
            }
        }
    }

    EditText partyNameField;
    EditText partyCodeField;
    /**
     * Its state is mirrored into isPreferred by the listener set in onCreate.
     */
    CheckBox preferredCheckBox;
    Button  saveButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_tagging);


        getSupportActionBar().setCustomView(R.layout.header);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Connects the client; onConnected then starts updates.
        buildGoogleApiClient();
        // A second attempt after 500 ms; it does nothing unless the client is connected by then.
        new Handler().postDelayed(() -> {
            startLocationUpdates();
        }, 500);


        partyNameField = findViewById(R.id.name);
        partyCodeField = findViewById(R.id.add1);
        EditText addressLine2Field = findViewById(R.id.add2);
        EditText cityField = findViewById(R.id.city);
        saveButton = findViewById(R.id.save);
         preferredCheckBox = findViewById( R.id.chkIsPref );

        saveButton.setOnClickListener(this);


        TextView textView = findViewById(R.id.text);
          textView.setText("Add Party");
          setTitle("Add Party");
        ImageView backImage = findViewById(R.id.image);
        SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // "N" stands in the DeviceId form field when no id was stored.
        deviceId = pref.getString("DeviceId", "N");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenceTagging.this.finish();
            }
        });
        // setImportantForAutofill exists only from API 26 (O).
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            disableAutofill();

        preferredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPreferred = preferredCheckBox.isChecked();

            }
        });

        // Matches location provider changes, such as GPS being switched on or off; the receiver is
        // registered in onResume.
        intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        pReceiver = new BroadcastReceiver() {

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:

                        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_SESSION_DATA", MODE_PRIVATE);
                        // Nothing happens unless FROM_TIME has been stored in APP_SESSION_DATA.
                        // Only the first two characters of each time are parsed as the hour, so
                        // "09:30" gives 9.
                        if (sharedPreferences.contains("FROM_TIME")) {
                            String fromTime = sharedPreferences.getString("FROM_TIME", "10:00");
                            String toTime = sharedPreferences.getString("TO_TIME", "21:00");
                            String startHour = fromTime.substring(0, 2);
                            String endHour = toTime.substring(0, 2);
                            Calendar calendar = Calendar.getInstance();
                            // The start hour is included and the end hour excluded: with the 10:00
                            // and 21:00 defaults, 10:00 through 20:59 open UserPermission.
                            if (Integer.valueOf(startHour) <= calendar.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.HOUR_OF_DAY) < Integer.valueOf(endHour)) {

                                Intent i = new Intent(context, UserPermission.class);
                                // NEW_TASK lets the start work from the context passed to
                                // onReceive; CLEAR_TOP removes activities above an existing
                                // UserPermission.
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

        getMenuInflater().inflate(R.menu.master_menu, menu);
        return true;
    }


    /**
     * Stops the fused updates started in startLocationUpdates and unregisters the receiver that
     * onResume registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        unregisterReceiver(pReceiver);
    }

    /**
     * menu_save runs the same submitParty as the save button; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_save:
                submitParty();
                return true;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the receiver again on each resume.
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
