/*
 * Drives RegistrationForm through fill, which types into the four fields and clicks the register
 * button, then reads the toast or dialog the form produces. Blank input gives the name toast and a
 * bad address gives the email toast. A new address reaches App.server()'s users map and gives the
 * success dialog, whose positive button leads to the home screen. Sending the same address again
 * is refused by the server, which gives the error dialog.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Registering a user with the stand-in vendor server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private void fill(RegistrationForm form, String name, String email, String mobile, String password) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.mobileno)).setText(mobile);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.reg).performClick();
    }

    @Test
    public void formIsCheckedAndSent() throws Exception {
        App.behindLicence();
        RegistrationForm form = Robolectric.setupActivity(RegistrationForm.class);
        fill(form, "", "", "", "");
        assertEquals("Please Enter Name !", App.toast());
        // "asha@" has no domain, so the name check passes and the email check is the one that
        // fails.
        fill(form, "Asha", "asha@", "9876543210", "secret");
        assertEquals("Please Enter Valid Email Id !", App.toast());

        // The nanoTime suffix gives an address the server's users map does not hold yet.
        // RegisterUser answers N for an address already in the map, and the second half of the
        // test relies on that.
        String email = "asha" + System.nanoTime() + "@example.com";
        fill(form, "Asha", email, "9876543210", "secret");
        // The loop only sleeps and never runs the main looper, so the address can arrive only if
        // the request is sent off the main thread. The loop allows at most 200 × 25 ms, about 5
        // seconds.
        for (int i = 0; i < 200 && !App.server().users.containsKey(email); i++) {
            Thread.sleep(25);
        }
        assertTrue("sent while the main thread is free", App.server().users.containsKey(email));
        App.waitFor(() -> App.dialogMessage() != null && App.dialogMessage().startsWith("Registration has been successful"));
        assertEquals("Asha", App.server().users.get(email).get("Name"));
        // Clicking OK on the success dialog is what leads to the CATEGORY_HOME intent checked two
        // lines below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> true);
        assertTrue(shadowOf(form).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        RegistrationForm again = Robolectric.setupActivity(RegistrationForm.class);
        // This is the same address as before, so the server's RegisterUser answers N and the form
        // shows its error message instead of success.
        fill(again, "Asha", email, "9876543210", "secret");
        App.waitFor(() -> App.dialogMessage() != null && App.dialogMessage().startsWith("There is problem"));
        assertTrue(App.dialogMessage().startsWith("There is problem in registration process"));
    }
}
