/*
 * Checks two options of the account details screen. Log out must remove this device's notification
 * channel from the portal, end the app's portal session and forget the password. It must then land
 * on the account list with the task cleared. Report a problem shows a dialog with a "do not show
 * again" box and then offers the zipped log through a content provider. Once the box is ticked,
 * the next request shares the log without a dialog. Portal state is read over HTTPS with the
 * stub's debug endpoint and with the session token taken from ApiClient by reflection.
 */
package com.dortedex.avhs.accountdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailsActivityTest {

    @Before
    public void clearSettings() {
        // Unlike the session and accounts, the settings helper is not reset by the test application.
        SettingsPrefsHelper.Companion.getInstance().clearAsync();
    }

    @Test
    public void logOutRemovesThisDevicesChannelAndTheSessionAndLandsOnTheAccountList() throws Exception {
        // A random token keeps channels registered by other tests from being counted.
        String fcmToken = "token-" + UUID.randomUUID();
        SettingsPrefsHelper.Companion.getInstance().setFcmToken(fcmToken);
        Stubs.login("alice", "alice-secret");
        // Logging in registers the channel asynchronously, so the loop polls the portal for up to
        // 10 s, every 50 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (channels(fcmToken) == 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(1, channels(fcmToken));
        // Taken before logout so the 401 check further down can prove that this exact session was
        // ended.
        String appSession = appSession();
        AccountDetailsActivity activity = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
        // Stubs.portal() is the provider host string the screen shows under the user name.
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).containsAll(
                List.of("alice", Stubs.portal(), activity.getString(R.string.log_out))));

        // Rows are located by the option's ordinal, so the list must show every option in enum
        // order.
        option(activity, AccountDetailsAdapter.Option.LOG_OUT).performClick();
        AlertDialog dialog = latestAlertDialog();
        ((CheckBox) dialog.findViewById(com.dortedex.lib.ui.R.id.checkbox)).performClick(); // forget password
        // Confirms logout only after the "forget password" box is ticked, which is why the kept
        // account must lack data afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = StartApp.waitForNextStartedActivity(10_000);
        assertEquals(AccountsActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes the account list the only screen left, with nothing to go back to.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, channels(fcmToken));
        // Reuses the session from before logout; the portal must reject it with 401.
        try (Response response = get("communicationChannels", appSession)) {
            assertEquals(401, response.code());
        }
        assertFalse(SessionPrefsHelper.getInstance().getActiveAccount().hasAllData());
        // The account stays in the list under the same user name, but with its password dropped,
        // so hasAllData() is false.
        Account kept = AccountsPrefsHelper.getInstance().getAccounts().get(0);
        assertEquals("alice", kept.getUsername());
        assertFalse(kept.hasAllData());
    }

    @Test
    public void reportAProblemSharesTheZippedLogThroughTheLogProvider() throws Exception {
        // Only an active account is needed here, so it is set directly without logging in.
        SessionPrefsHelper.getInstance().setActiveAccount(new Account(Stubs.portal(), "alice", "alice-secret"));
        AccountDetailsActivity activity = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();

        option(activity, AccountDetailsAdapter.Option.REPORT_A_PROBLEM).performClick();
        AlertDialog dialog = latestAlertDialog();
        ((CheckBox) dialog.findViewById(com.dortedex.lib.ui.R.id.checkbox)).performClick(); // do not show again
        // Confirming the dialog with the box ticked must both share the log and store the "do not
        // show again" choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSharesZippedLog(StartApp.waitForNextStartedActivity(10_000));
        assertFalse(SettingsPrefsHelper.Companion.getInstance().getShouldShowReportProblemDialog());

        // Once the box was ticked, the log is shared straight away.
        option(activity, AccountDetailsAdapter.Option.REPORT_A_PROBLEM).performClick();
        assertSharesZippedLog(StartApp.waitForNextStartedActivity(10_000));
        // The latest dialog is still the first one, so the second request showed no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * The chooser wraps a SEND intent whose stream is a content URI under the app's log authority.
     */
    private static void assertSharesZippedLog(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertEquals("com.dortedex.avhs.log", log.getAuthority());
        // The provider resolves the URI to the zipped log, as a mail client reading it would.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(log, null, null, null, null)) {
            // Querying the URI with no projection must return one row naming a .zip file with a
            // nonzero size.
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".zip"));
            assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    /**
     * Idles the main looper first so the RecyclerView has laid out its rows before a child is
     * taken by index.
     */
    private static View option(AccountDetailsActivity activity, AccountDetailsAdapter.Option option) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.account_details_list);
        return list.getChildAt(option.ordinal());
    }

    /**
     * Idles so the dialog posted by the click is shown. It fails if the latest dialog is not
     * showing, and casts it to AlertDialog.
     */
    private static AlertDialog latestAlertDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The app's session token on the portal. */
    private static String appSession() throws Exception {
        // sessionMonitor is private, so reflection makes it readable.
        Field monitor = ApiClient.class.getDeclaredField("sessionMonitor");
        monitor.setAccessible(true);
        return ((ApiClient.SessionMonitor) monitor.get(ApiClient.shared)).getSessionId();
    }

    /** How many communication channels with this value the portal stand-in holds. */
    private static int channels(String value) throws Exception {
        // Reads the portal's /debug/state JSON and counts the "channels" entries whose "value"
        // equals the given token; the count is 0 when none match.
        try (Response response = http().newCall(new Request.Builder()
                .url("https://" + Stubs.portal() + "/debug/state").build()).execute()) {
            JSONArray channels = new JSONObject(response.body().string()).getJSONArray("channels");
            int count = 0;
            for (int i = 0; i < channels.length(); i++) {
                if (value.equals(channels.getJSONObject(i).getString("value"))) count++;
            }
            return count;
        }
    }

    /** Made after Stubs.portal() has set the JVM trust store, which the client reads when built. */
    private static OkHttpClient http() {
        return new OkHttpClient();
    }

    private static Response get(String path, String session) throws Exception {
        // Calls the portal API directly with the given session as a Bearer token, bypassing the
        // app's client.
        return http().newCall(new Request.Builder().url("https://" + Stubs.portal() + "/api/" + path)
                .header("Authorization", "Bearer " + session).build()).execute();
    }
}
