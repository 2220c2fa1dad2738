/*
 * Robolectric tests of the account list screen. Each test seeds stored accounts, either through
 * Stubs.login or directly through the AccountsPrefsHelper singleton. It then builds
 * AccountsActivity and drives rows, which are found by their visible user name. Logins run in the
 * background, so their next screen is awaited with StartApp.waitForNextStartedActivity. Screens
 * started at once by a click are read straight from the activity shadow. The helpers idle the main
 * looper before and after clicks so that posted list and dialog updates are applied before
 * anything is read.
 */
package com.dortedex.avhs.accountlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.privacy.PrivacyPreferenceActivity;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    @Test
    public void switchingToAnotherStoredAccountLogsInWithItAndGoesOn() throws Exception {
        // After both logins the list shows both accounts, alice first, as the assertion below
        // requires.
        Stubs.login("alice", "alice-secret");
        Stubs.login("bob", "bob-secret");
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        assertEquals(List.of("alice", "bob"), usernames(activity));

        // Tapping alice's row starts a login with her stored password, and the next screen is only
        // started when that background call finishes.
        row(activity, "alice").performClick();

        Intent next = StartApp.waitForNextStartedActivity(10_000);
        assertEquals(SitesActivity.class.getName(), next.getComponent().getClassName());
        // The session singleton now names alice, so the switch replaced the session and did not
        // just open a screen.
        assertEquals("alice", SessionPrefsHelper.getInstance().getUsername());
        // The site repository is already filled for alice by the time SitesActivity is started.
        assertEquals(2, SiteRepository.getSites().size());
        // The shared client now holds alice's session on the portal (bob has no right to update alarm zones).
        assertTrue(ApiClient.shared.retrieveUser(null).getUpdateAlarmZoneRights());
    }

    @Test
    public void failedLoginOpensTheLoginFormWithThatAccount() throws Exception {
        // An account whose password was forgotten at logout is kept without one.
        Account account = new Account(Stubs.portal(), "bob", "");
        // The account is stored directly with an empty password, without any login.
        AccountsPrefsHelper.getInstance().addUpdateAccount(account);
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // With no password stored, the list shows the manual-login text for it.
        assertTrue(StartApp.visibleTexts(activity.findViewById(R.id.recyclerView))
                .contains(activity.getString(R.string.account_list_manual_login)));

        row(activity, "bob").performClick();

        Intent next = StartApp.waitForNextStartedActivity(10_000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The form gets the same account through the pending-account extra, and it is compared by
        // unique id rather than as the same object.
        assertEquals(account.getUniqueId(),
                ((Account) next.getSerializableExtra("extra_pending_account")).getUniqueId());
    }

    @Test
    public void backDuringALoginCancelsItAndStaysOnTheList() throws Exception {
        // A provider that takes the connection and never answers keeps the login running until it is cancelled.
        try (ServerSocket silentProvider = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port, and the account points at it on localhost
            // so the app's login connects to this socket.
            AccountsPrefsHelper.getInstance().addUpdateAccount(
                    new Account("localhost:" + silentProvider.getLocalPort(), "alice", "alice-secret"));
            AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
            View progress = activity.findViewById(R.id.accountsProgressWheel);

            row(activity, "alice").performClick();
            // Idling runs the work the click posted, so the progress wheel is already shown when
            // it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Back while the login waits on the provider (pressed earlier, OkHttp can miss the cancel of a connect).
            silentProvider.setSoTimeout(10_000);
            // This blocks until the app connects, for at most the 10 s set above, after which
            // accept throws and the test fails.
            Socket waiting = silentProvider.accept();
            activity.onBackPressed();
            // The cancel finishes off the main thread and posts back, so the looper is idled every
            // 20 ms until the wheel hides or 10 s pass.
            long end = System.currentTimeMillis() + 10_000;
            while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, progress.getVisibility());
            // The first back only cancels the login: the screen stays, and no other screen is
            // started.
            assertFalse(activity.isFinishing());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());

            // With no login running, back now leaves the screen.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // The accepted connection is closed here, and try-with-resources then closes the
            // server socket.
            waiting.close();
        }
    }

    @Test
    public void rowMenuRemovesAccountsAndRemovingTheLastOneOpensAddAccount() throws Exception {
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(Stubs.portal(), "alice", "alice-secret"));
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(Stubs.portal(), "bob", "bob-secret"));
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();

        // Removing one of two accounts updates both the stored list and the shown list, and starts
        // no screen.
        removeThroughRowMenu(activity, "bob");
        assertEquals(List.of("alice"), storedUsernames());
        assertEquals(List.of("alice"), usernames(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Removing the last account opens the login form in add-account mode, with
        // FLAG_ACTIVITY_CLEAR_TASK so it replaces the task.
        removeThroughRowMenu(activity, "alice");
        assertTrue(storedUsernames().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_add_account", false));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void rowMenuOpenWhenTheProcessIsRestartedIsClosedAndOpensAgain() throws Exception {
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(Stubs.portal(), "alice", "alice-secret"));
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(Stubs.portal(), "bob", "bob-secret"));
        // The controller is kept so that the lifecycle can be driven by hand below.
        ActivityController<AccountsActivity> before = Robolectric.buildActivity(AccountsActivity.class).setup();
        // This opens bob's row menu, so the saved state includes the open sheet.
        row(before.get(), "bob").findViewById(R.id.moreMenuIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // The bundle is the only thing carried over to the new activity, as when the process is
        // restarted.
        before.pause().saveInstanceState(saved).stop().destroy();

        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet restored from the bundle is not kept, and no fragment remains.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // The row menu can be opened again and still removes the account.
        removeThroughRowMenu(activity, "bob");
        assertEquals(List.of("alice"), storedUsernames());
    }

    @Test
    public void floatingButtonAddsAnAccountAndMenuOpensPreferences() throws Exception {
        AccountsPrefsHelper.getInstance().addUpdateAccount(new Account(Stubs.portal(), "alice", "alice-secret"));
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();

        // The floating button opens the login form in add-account mode.
        activity.findViewById(R.id.addAccountButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_add_account", false));

        // The options menu's preferences item opens the privacy preferences screen.
        shadowOf(activity).clickMenuItem(R.id.menu_preferences);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPreferenceActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Opens the row's overflow icon, takes the latest dialog as the bottom sheet, taps remove and
     * checks that the sheet has closed; the looper is idled after each click so the dialog has
     * been shown or dismissed.
     */
    private static void removeThroughRowMenu(AccountsActivity activity, String username) {
        row(activity, username).findViewById(R.id.moreMenuIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.remove_account_bottom_menu_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }

    /**
     * Stored user names, in the order the helper returns the accounts.
     */
    private static List<String> storedUsernames() {
        List<String> names = new ArrayList<>();
        for (Account account : AccountsPrefsHelper.getInstance().getAccounts()) names.add(account.getUsername());
        return names;
    }

    /**
     * Takes the first visible text of each laid-out row, so only rows currently shown are counted;
     * it does not idle the looper itself.
     */
    private static List<String> usernames(AccountsActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(StartApp.visibleTexts(list.getChildAt(i)).get(0));
        }
        return names;
    }

    /** The clickable part of the shown row of the account with this user name. */
    private static View row(AccountsActivity activity, String username) {
        // Idling first applies pending adapter updates before the rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Any visible text of the card may match, and the first matching card wins.
            if (StartApp.visibleTexts(card).contains(username)) return ((ViewGroup) card).getChildAt(0);
        }
        throw new AssertionError("no row for " + username);
    }
}
