/*
 * Each test stores account state through the prefs helpers and clears the in-memory client and
 * sites. It then launches StartActivity and reads which activity it starts next. A stored account
 * that still logs in leads to the site list, or to the camera overview once a site is selected. An
 * account whose login fails leads to the account list.
 */
package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** StartActivity's routing (through StartViewModel) for a user with a stored active account. */
@RunWith(RobolectricTestRunner.class)
public class StartViewModelTest {

    /**
     * Running before and after every test keeps stored session, accounts and process state from
     * passing between tests.
     */
    @Before
    @After
    public void forgetSession() {
        SessionPrefsHelper.getInstance().clearAsync();
        AccountsPrefsHelper.getInstance().clearAsync();
        forgetProcessState();
    }

    @Test
    public void storedAccountLogsInAgainAndGoesToSites() throws Exception {
        Stubs.login("alice", "alice-secret");
        // Leaves the stored account in place but drops the client and sites the login filled in,
        // so StartActivity must log in again from storage.
        forgetProcessState();

        assertEquals(SitesActivity.class.getName(), routeFromStart());
        // The background login must have set the shared client and fetched both sites.
        assertNotNull(ApiClient.shared);
        assertEquals(2, SiteRepository.getSites().size());
    }

    @Test
    public void storedAccountWithSelectedSiteGoesToCameraOverview() throws Exception {
        Stubs.login("bob", "bob-secret");
        SessionPrefsHelper.getInstance().setSelectedSiteId(1);
        forgetProcessState();

        assertEquals(CameraOverviewActivity.class.getName(), routeFromStart());
    }

    @Test
    public void failedBackgroundLoginGoesToAccountList() throws Exception {
        // Stored directly with a password other than the one given to the stubbed login, so the
        // background login fails.
        Account outdated = new Account(Stubs.portal(), "alice", "old-secret");
        AccountsPrefsHelper.getInstance().addUpdateAccount(outdated);
        SessionPrefsHelper.getInstance().setActiveAccount(outdated);

        assertEquals(AccountsActivity.class.getName(), routeFromStart());
    }

    /** What a new process starts without: the shared client and the fetched sites. */
    private static void forgetProcessState() {
        SiteRepository.updateSites(Collections.emptyList());
        ApiClient.shared = null;
    }

    private static String routeFromStart() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the activity's lifecycle through resume; the route is then read from whatever
        // activity it starts next.
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Intent next = StartApp.waitForNextStartedActivity(20_000);
        assertNotNull(next);
        return next.getComponent().getClassName();
    }
}
