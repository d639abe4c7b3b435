/*
 * Tests party tagging on FenceTagging, which the dashboard opens from onFence. The tests cover the
 * field checks in order, a post that the shared server accepts and then reports as a duplicate,
 * offline storage that allows only one party per place, and a post that fails. Results are read
 * from field errors, toasts, dialogs, the server's parties map and the local FenceDao table.
 */
package com.dm.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;

import app.database.FenceDao;
import app.model.ItemInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tagging a party, reached from the dashboard's onFence.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceTaggingTest {

    @Before
    public void setUp() throws Exception {
        App.behindLicence();
        App.grantLocation();
        App.online(true);
    }

    /**
     * Checks that the dashboard launches FenceTagging, then builds the screen separately because
     * Robolectric does not run the started activity. It waits for a location, and when no fix
     * exists that wait runs out after about 5 seconds without failing.
     */
    private FenceTagging open() throws InterruptedException {
        DashBoardNew dashboard = Robolectric.setupActivity(DashBoardNew.class);
        dashboard.onFence(null);
        assertEquals(FenceTagging.class.getName(), org.robolectric.Shadows.shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        FenceTagging screen = Robolectric.setupActivity(FenceTagging.class);
        App.waitFor(() -> screen.mLastLocation != null);
        return screen;
    }

    /**
     * Returns the first error in the order the screen checks them: code, then name, then any
     * dialog message. An error left on a field keeps being returned, so tests must clear it before
     * checking the next rule.
     */
    private String submit(FenceTagging screen, String code, String name) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.add1)).setText(code);
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        screen.findViewById(R.id.save).performClick();
        App.waitFor(() -> true);
        CharSequence codeError = ((EditText) screen.findViewById(R.id.add1)).getError();
        CharSequence nameError = ((EditText) screen.findViewById(R.id.name)).getError();
        return codeError != null ? codeError.toString() : nameError != null ? nameError.toString() : App.dialogMessage();
    }

    @Test
    public void partyIsValidatedInOrder() throws Exception {
        FenceTagging screen = open();
        // With no fix set up in this test, the screen has no location, which is why the last check
        // ends in Location Not Found.
        assertNull(screen.mLastLocation);
        assertEquals("Please fill party code", submit(screen, "", ""));
        assertEquals("ALP/Party Code Length Should be 9 digit with Alphanumeric (e.g DGJ100447)", submit(screen, "DGJ10044", ""));
        // A code of nine digits with no letters fails the same rule as a code that is too short.
        assertEquals("ALP/Party Code Length Should be 9 digit with Alphanumeric (e.g DGJ100447)", submit(screen, "123456789", "Shop"));
        ((EditText) screen.findViewById(R.id.add1)).setError(null);
        assertEquals("Please fill party name", submit(screen, "DGJ100447", ""));
        ((EditText) screen.findViewById(R.id.name)).setError(null);
        assertEquals("Location Not Found", submit(screen, "DGJ100447", "Shop"));
    }

    @Test
    public void onlinePartyIsPostedToTheServer() throws Exception {
        App.fix(23.03, 72.58, 8);
        FenceTagging screen = open();
        App.move(23.1, 72.6);
        // A random code between PQR100000 and PQR999998 stops reruns against the shared server
        // from meeting a code tagged earlier.
        String code = "PQR" + (100000 + (int) (Math.random() * 899999));
        submit(screen, code, "Shop");
        App.waitFor(() -> "Party added successfully.".equals(App.toast()));
        assertEquals("Party added successfully.", App.toast());
        // A successful post clears the code field.
        assertEquals("", ((EditText) screen.findViewById(R.id.add1)).getText().toString());
        assertEquals("Shop", App.server().parties.get(code).get("PartyName"));
        assertEquals("DEV42", App.server().parties.get(code).get("DeviceId"));
        // The latitude posted is 23.1 from the move, not 23.03 from the starting fix.
        assertEquals("23.1", App.server().parties.get(code).get("latitude"));

        // Posting the same code a second time is answered as already tagged.
        submit(screen, code, "Shop");
        App.waitFor(() -> App.toast().contains("already tagged"));
        assertEquals("Party code " + code + " is already tagged", App.toast());
    }

    @Test
    public void offlinePartyIsStoredOnceAPlace() throws Exception {
        App.fix(23.04, 72.59, 8);
        FenceTagging screen = open();
        App.online(false);
        assertEquals("Record has been successfully saved", submit(screen, "DGJ100447", "Shop"));
        // The second party is refused offline because it would sit at the same fix as the first.
        assertEquals("This location is already tagged for someone else.", submit(screen, "DGJ100448", "Other"));
        FenceDao dao = new FenceDao(App.context());
        dao.open();
        List<ItemInfo> parties = dao.getAll();
        dao.close();
        assertEquals(1, parties.size());
        assertEquals("Shop", parties.get(0).getName());
        assertEquals("DGJ100447", parties.get(0).getAdd1());
        // Add2 holds the text false for a party stored offline.
        assertEquals("false", parties.get(0).getAdd2());
        assertEquals("23.04", parties.get(0).getLatitude());
        assertEquals("72.59", parties.get(0).getLongitude());
    }

    @Test
    public void plainReplyIsShownAndFailedPostIsKept() throws Exception {
        App.fix(23.05, 72.61, 8);
        FenceTagging screen = open();
        // Port 0 gets a free port. The handler answers 500 with the five-byte body Error, which
        // becomes the toast.
        HttpServer plain = HttpServer.create(new InetSocketAddress(0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, 5);
            exchange.getResponseBody().write("Error".getBytes());
            exchange.close();
        });
        plain.start();
        App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit()
                .putString("URL", "http://localhost:" + plain.getAddress().getPort()).commit();
        submit(screen, "DGJ100449", "Shop");
        App.waitFor(() -> "Error".equals(App.toast()));
        plain.stop(0);
        assertEquals("Error", App.toast());

        // Pointing the URL at localhost port 1 makes the post fail, and the party is then saved
        // locally with the saved dialog.
        App.context().getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).edit().putString("URL", "http://localhost:1").commit();
        submit(screen, "DGJ100449", "Shop");
        App.waitFor(() -> "Record has been successfully saved".equals(App.dialogMessage()));
        assertEquals("Record has been successfully saved", App.dialogMessage());
        FenceDao dao = new FenceDao(App.context());
        dao.open();
        assertEquals("DGJ100449", dao.getAll().get(0).getAdd1());
        dao.close();
    }
}
