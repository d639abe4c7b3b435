/*
 * Collects a name, email, mobile number and password, checks them, and registers the user with the
 * web service on a background task. validateAndRegister runs on each button click. It starts
 * RegistrationTask only when all four fields are filled and the email passes
 * PhoneFormatter.isValidEmail. The task calls registerUser off the main thread, then shows a
 * success dialog if the service answered "Y" and a failure dialog otherwise. Confirming the
 * success dialog sends the user to the home screen.
 */
package com.dm.fft;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.remote.XmlValueHandler;

import com.dm.Utils.AppUtils;
import com.dm.Utils.CustomToast;
import com.dm.Utils.HttpRequest;
import com.dm.Utils.MessageDialogFragment;
import com.dm.Utils.MessageFragment;
import com.dm.Utils.PhoneFormatter;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class RegistrationForm extends Activity implements MessageDialogFragment.NoticeDialogListener {

    EditText nameField, emailField, mobileField, passwordField;
    Button registerButton;

    MessageDialogFragment successDialog;
    MessageFragment failureDialog;

    ProgressDialog progressDialog;

    /**
     * Runs on the background thread. It sends the four values plus the stored DeviceId and parses
     * the XML reply with XmlValueHandler. It returns the value of the first item the handler
     * collected, or "" when there are no items or any step throws.
     */
    public String registerUser(String name, String email, String mobileno, String password) {

        try {


            ContentValues params = new ContentValues();
            params.put("Name", name);
            params.put("Email", email);
            params.put("MobileNo", mobileno);
            params.put("Password", password);
            // "N" is sent when this device has not yet stored an id.
            params.put("DeviceId", getSharedPreferences("MyPref", MODE_PRIVATE).getString("DeviceId", "N"));
            // The base URL from AppUtils takes priority; the static UPLOAD_URL_KEY is used only
            // when that is empty, and both are looked up again on each call.
            String baseUrl = TextUtils.isEmpty(AppUtils.getBaseUrl(this)) ? AppUtils.UPLOAD_URL_KEY : AppUtils.getBaseUrl(this);
            HttpRequest request = new HttpRequest(baseUrl + "/jwebservice.asmx/RegisterUser", params);
            // The scheme picks the sender: an https base URL goes through sendSecure, anything
            // else through send.
            String reply = baseUrl.startsWith("https://") ? request.sendSecure() : request.send();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlValueHandler handler = new XmlValueHandler();
            factory.newSAXParser().parse(new InputSource(new StringReader(reply)), handler);
            return handler.getItems().isEmpty() ? "" : handler.getItems().get(0).getValue();

        } catch (Exception ex) {

            ex.printStackTrace();

            return "";

        }

    }

    /**
     * Checks the fields in screen order and stops at the first empty one, so only one message
     * shows at a time; the email format is checked last.
     */
    public void validateAndRegister() {

        if (nameField.getText().toString().isEmpty()) {
            new CustomToast(RegistrationForm.this, "Please Enter Name !").show();
            return;
        }
        if (emailField.getText().toString().isEmpty()) {
            new CustomToast(RegistrationForm.this, "Please Enter Email !").show();
            return;
        }
        if (mobileField.getText().toString().isEmpty()) {
            new CustomToast(RegistrationForm.this, "Please Enter Mobile No !").show();
            return;
        }
        if (passwordField.getText().toString().isEmpty()) {
            new CustomToast(RegistrationForm.this, "Please Enter Password !").show();
            return;
        }


        if (PhoneFormatter.isValidEmail(emailField.getText().toString())) {
            new RegistrationTask().execute();
        } else {
            new CustomToast(RegistrationForm.this, "Please Enter Valid Email Id !").show();
        }


    }

    /**
     * Passes its answer through the result field instead of the return value: doInBackground
     * returns null and onPostExecute reads the field.
     */
    class RegistrationTask extends AsyncTask<String, String, String> {

        /**
         * Starts as "", so a call that fails or never sets it lands in the failure branch.
         */
        String result = "";

        @Override
        protected String doInBackground(String... params) {

            try {

                result = registerUser(nameField.getText().toString(), emailField.getText().toString(), mobileField.getText().toString(), passwordField.getText().toString());

            } catch (Exception e) {

                // registerUser catches every Exception itself, so this one-second pause runs only
                // for exceptions thrown outside it.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result_1) {

            super.onPostExecute(result_1);

            // Only the exact string "Y" counts as success; an empty reply, any other text or a
            // parse failure shows the retry message.
            if (this.result.equals("Y")) {


                progressDialog.dismiss();

                successDialog = MessageDialogFragment.newInstance("Registration has been successful\n" + "An activation mail has been sent to your registed email id\n" + "Please click activation link to activate your account", "Ok");

                successDialog.show(RegistrationForm.this.getFragmentManager(), "act");

            } else {

                progressDialog.dismiss();

                failureDialog = MessageFragment.newInstance("There is problem in registration process\n" + "Please again click the Registration Button.");

                failureDialog.show(RegistrationForm.this.getFragmentManager(), "act");

            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Indeterminate dialog shown before the work starts; both branches of onPostExecute
            // dismiss it.
            progressDialog = ProgressDialog.show(RegistrationForm.this, "Processing", "Registration being processed Please wait...", true);
        }
    }

    /**
     * Runs when the success dialog is confirmed; it launches the home screen and finishes this
     * form so it does not stay on the back stack.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_form);

        nameField = findViewById(R.id.name);

        emailField = findViewById(R.id.email);

        mobileField = findViewById(R.id.mobileno);

        passwordField = findViewById(R.id.password);

        registerButton = findViewById(R.id.reg);

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateAndRegister();
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Marks the field on each edit while the text is not a valid email address.
                if (!(PhoneFormatter.isValidEmail(emailField.getText().toString()))) {
                    emailField.setError("not valid");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration_form, menu);
        return true;
    }
}
