/*
 * Robolectric tests that drive LoginActivity in add-account mode against the portal that Stubs
 * serves. They cover a good login that opens SitesActivity and stores the account, a wrong
 * password, and a set of faulty addresses, usernames and servers, each of which must show its own
 * dialog message. forgetSession runs both before and after every test, so each test starts and
 * ends with no stored accounts, no session, no sites and no shared ApiClient. The helpers type
 * into the form, poll for alert dialogs while pumping the main looper, and read the raw preference
 * files through reflection.
 */
package com.dortedex.avhs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dortedex.avhs.R;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.security.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    @After
    public void forgetSession() {
        // Both helpers are cleared, along with the site list and ApiClient.shared, so that one
        // test's login cannot leak into the next through static state.
        SessionPrefsHelper.getInstance().clearAsync();
        AccountsPrefsHelper.getInstance().clearAsync();
        SiteRepository.updateSites(Collections.emptyList());
        // Nulling the shared client means no open portal session is carried over to the next test.
        ApiClient.shared = null;
    }

    @Test
    public void loginThroughFormGoesToSitesAndStoresAccount() throws Exception {
        Activity activity = addAccountScreen();
        // With an empty password the login button must stay disabled; the second call below fills
        // the password in and enables it.
        type(activity, Stubs.portal(), "alice", "");
        assertFalse(activity.findViewById(R.id.loginButton).isEnabled());
        type(activity, Stubs.portal(), "alice", "alice-secret");
        activity.findViewById(R.id.loginButton).performClick();

        // The portal call runs off the main thread, so this waits up to 20 s of real time for the
        // next activity start instead of checking right away.
        Intent next = StartApp.waitForNextStartedActivity(20_000);
        assertNotNull(next);
        assertEquals(SitesActivity.class.getName(), next.getComponent().getClassName());
        // The account is looked up by the unique id of an Account built with an empty password, so
        // this passes only if the id depends on the portal and username alone.
        Account stored = AccountsPrefsHelper.getInstance().getAccount(new Account(Stubs.portal(), "alice", "").getUniqueId());
        assertEquals("alice-secret", stored.getPassword());
        assertEquals("alice", SessionPrefsHelper.getInstance().getActiveAccount().getUsername());
        // The portal's data for alice yields two sites, which the login puts into SiteRepository
        // before SitesActivity opens.
        assertEquals(2, SiteRepository.getSites().size());
        // Every raw value in both preference files is scanned, and none may contain the password
        // as typed; a failure prints the offending value as its message.
        for (Object helper : new Object[]{AccountsPrefsHelper.getInstance(), SessionPrefsHelper.getInstance()}) {
            for (Object value : storedValues(helper).values()) {
                assertFalse(String.valueOf(value), String.valueOf(value).contains("alice-secret"));
            }
        }
        // The session file keeps a "password" entry, and its raw value starts with "PK:" instead
        // of the plain text.
        assertTrue(storedValues(SessionPrefsHelper.getInstance()).get("password").toString().startsWith("PK:"));
    }

    @Test
    public void wrongPasswordShowsIncorrectCredentials() throws Exception {
        Activity activity = addAccountScreen();
        type(activity, Stubs.portal(), "bob", "alice-secret");
        activity.findViewById(R.id.loginButton).performClick();

        // Passing null accepts the first alert dialog that shows, because no earlier dialog exists
        // in this test.
        assertEquals(activity.getString(R.string.login_incorrect_username_password), dialogMessage(null));
        assertTrue(AccountsPrefsHelper.getInstance().getAccounts().isEmpty());
        // A failed login leaves the provider address as an empty string, not as the typed portal.
        assertEquals("", SessionPrefsHelper.getInstance().getProviderAddress());
    }

    @Test
    public void faultyInputAndServersShowTheirMessages() throws Exception {
        Activity activity = addAccountScreen();
        Object[][] cases = {
                {"https://" + Stubs.portal(), "alice", R.string.login_invalid_address},
                {"http://" + Stubs.portal(), "alice", R.string.login_invalid_scheme},
                {Stubs.portal(), "al ice", R.string.login_incorrect_username_password},
                {"localhost:" + closedPort(), "alice", R.string.login_connection_problem},
                {oldPortal(), "alice", R.string.login_d_old_server},
        };
        // ShadowAlertDialog keeps returning the last dialog after it is dismissed, so the previous
        // one is remembered and dialogMessage waits for a different one.
        AlertDialog previous = null;
        for (Object[] c : cases) {
            type(activity, (String) c[0], (String) c[1], "alice-secret");
            activity.findViewById(R.id.loginButton).performClick();
            // The assertion message names the address and username, so a failure shows which row
            // broke.
            assertEquals(c[0] + " " + c[1], activity.getString((Integer) c[2]), dialogMessage(previous));
            previous = ShadowAlertDialog.getLatestAlertDialog();
            // The positive button dismisses the dialog before the next row is typed.
            previous.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(AccountsPrefsHelper.getInstance().getAccounts().isEmpty());
        // None of the faulty cases may start another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The raw values of a preferences helper's file, as written. */
    private static Map<String, ?> storedValues(Object helper) throws Exception {
        // PrefsHelper keeps its SharedPreferences in the private field "prefs"; reading it through
        // reflection gives the map exactly as written, without the helper's getters.
        Field prefs = PrefsHelper.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        return ((SharedPreferences) prefs.get(helper)).getAll();
    }

    private static Activity addAccountScreen() {
        // The "extra_add_account" flag opens the screen as the form for adding an account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("extra_add_account", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String address, String username, String password) {
        ((EditText) activity.findViewById(R.id.loginAddressEditText)).setText(address);
        ((EditText) activity.findViewById(R.id.loginUserNameEditText)).setText(username);
        ((EditText) activity.findViewById(R.id.loginPasswordEditText)).setText(password);
        // Advancing the main looper by 100 ms lets work posted in reaction to the text changes
        // run, such as enabling the login button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The message of the first alert dialog shown after previous, once it shows. */
    private static String dialogMessage(AlertDialog previous) throws InterruptedException {
        // The deadline is 20 s of wall-clock time, because the answer comes from a network call on
        // another thread.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // Each turn advances the looper by 20 ms so posted results can reach the UI, then
            // sleeps 20 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that differs from previous and is showing counts, so a dialog left
            // over from an earlier case is skipped.
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(20);
        }
        // On timeout null comes back, and the caller's assertEquals then fails with the expected
        // message beside null.
        return null;
    }

    private static int closedPort() throws Exception {
        // Binding to port 0 lets the system pick a free port, and try-with-resources closes the
        // socket, so nothing is left listening on that port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A second portal stand-in whose data names a server version older than the app accepts. */
    private static String oldPortal() throws Exception {
        Stubs.portal();
        // The parent of the working directory is taken as the root that holds stubs/portal.
        File root = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();
        File data = File.createTempFile("portal-old", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(new File(root, "stubs/portal/data.json").toPath()), StandardCharsets.UTF_8);
        // Only the first "version" field of the copied data gets an older value; the rest of the
        // portal data stays unchanged.
        Files.write(data.toPath(), json.replaceFirst("\"version\": \"[^\"]*\"", "\"version\": \"4.0.30.0\"")
                .getBytes(StandardCharsets.UTF_8));
        // The script picks its own port because of port 0, reads the edited data and keeps its
        // state under the temp directory; stderr is inherited so server errors show in the test
        // output.
        Process process = new ProcessBuilder("python3", new File(root, "stubs/portal/server.py").getPath(), "--port", "0",
                "--data", data.getPath(), "--state-dir", new File(System.getProperty("java.io.tmpdir"), "portal-state").getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The server process is destroyed when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // The script's stdout is read line by line until it reports its port; substring(12) drops
        // the 12 characters of "PORTAL_PORT=", so "PORTAL_PORT=8443" gives "localhost:8443".
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("PORTAL_PORT=")) return "localhost:" + line.substring(12).trim();
        }
        // Reached when stdout ends before any port line, meaning the process exited.
        throw new IllegalStateException("old portal did not start");
    }
}
