/*
 * Robolectric tests of ResetPasswordActivity against the portal that Stubs serves. The first test
 * enters an address and username on the login screen, taps the lost-password link, and checks that
 * the reset screen opens with both fields carried over; it then submits a matching email and
 * closes the success dialog, which finishes the screen. The second test runs a set of faulty
 * inputs through one reset screen, each of which must show its own dialog message, and the screen
 * must stay open. The helpers set text while advancing the looper and wait for a new alert dialog.
 */
package com.dortedex.avhs.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Test
    public void forgotPasswordFromLoginResetsKnownUserAndEmail() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        setText(login, R.id.loginAddressEditText, Stubs.portal());
        setText(login, R.id.loginUserNameEditText, "alice");
        login.findViewById(R.id.lostYourPasswordTextView).performClick();
        // The reset screen is started asynchronously, so the test waits up to 5 s for the next
        // started activity.
        Intent next = StartApp.waitForNextStartedActivity(5_000);
        assertNotNull(next);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());

        // The reset screen is built from the intent the login screen sent, so its fields hold what
        // was carried over.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        assertEquals(Stubs.portal(), ((TextView) reset.findViewById(R.id.resetAddressEditText)).getText().toString());
        assertEquals("alice", ((TextView) reset.findViewById(R.id.resetUserNameEditText)).getText().toString());
        setText(reset, R.id.resetEmailEditText, "alice@example.com");
        reset.findViewById(R.id.resetButton).performClick();

        AlertDialog dialog = waitForDialog(null);
        assertEquals(reset.getString(R.string.app_d_reset_password_success), shadowOf(dialog).getTitle().toString());
        assertEquals(reset.getString(R.string.app_d_reset_password_success_message), shadowOf(dialog).getMessage().toString());
        // The success dialog's positive button is what finishes the reset screen; the looper must
        // run before isFinishing shows it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void wrongEmailOrFaultyInputShowItsMessage() throws Exception {
        Object[][] cases = {
                {Stubs.portal(), "bob", "alice@example.com", R.string.reset_password_d_incorrect_username_email},
                {"http://" + Stubs.portal(), "bob", "bob@example.com", R.string.login_invalid_scheme},
                {"portal example", "bob", "bob@example.com", R.string.login_invalid_address},
                {Stubs.portal(), "b ob", "bob@example.com", R.string.login_incorrect_username_password},
        };
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)).setup().get();
        // previous holds the dialog just dismissed, so waitForDialog does not return the stale one
        // that ShadowAlertDialog still reports as latest.
        AlertDialog previous = null;
        for (Object[] c : cases) {
            setText(reset, R.id.resetAddressEditText, (String) c[0]);
            setText(reset, R.id.resetUserNameEditText, (String) c[1]);
            setText(reset, R.id.resetEmailEditText, (String) c[2]);
            reset.findViewById(R.id.resetButton).performClick();
            AlertDialog dialog = waitForDialog(previous);
            assertEquals(c[0] + " " + c[1], reset.getString((Integer) c[3]), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            previous = dialog;
        }
        // Error dialogs only dismiss, so the screen is still open after every case.
        assertFalse(reset.isFinishing());
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Advancing the main looper by 100 ms lets work posted in reaction to the edit run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first alert dialog shown after previous, once it shows. */
    private static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        // The deadline is 20 s of wall-clock time, and each turn both advances the looper by 20 ms
        // and sleeps 20 ms so network replies on other threads can arrive.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) return dialog;
            Thread.sleep(20);
        }
        // Fails the test if no new showing dialog appears before the deadline.
        throw new AssertionError("no dialog shown");
    }
}
