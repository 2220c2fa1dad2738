/*
 * Defines the app's fixed navigation routes as shared NavigationBundle constants and turns a
 * bundle into an activity start. Many routes are derived from an earlier constant through
 * newBuilder, so each must be declared after the constant it reads, because static fields
 * initialize in text order. getRouteFromLoginBundle picks the post-login target from the stored
 * site selection. startActivity builds and launches the Intent, or finishes the calling activity
 * when the bundle has no class.
 */
package com.dortedex.avhs.navigation;

import android.app.Activity;
import android.content.Intent;

import com.dortedex.avhs.StartActivity;
import com.dortedex.avhs.accountdetails.AccountDetailsActivity;
import com.dortedex.avhs.accountlist.AccountsActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.login.LoginActivity;
import com.dortedex.avhs.privacy.PrivacyPreferenceActivity;
import com.dortedex.avhs.sites.SitesActivity;
import com.dortedex.avhs.storage.SessionPrefsHelper;

public class NavigationHelper {

    /**
     * Restarts at StartActivity in a cleared task, with the from_app extra set to true.
     */
    public final static NavigationBundle ROUTE_RESTART_NEW_TASK =
            new NavigationBundle.Builder()
                    .setClass(StartActivity.class)
                    .addBooleanExtra("com.dortedex.avhs.from_app", true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .build();

    public final static NavigationBundle ROUTE_LOGIN =
            new NavigationBundle.Builder()
                    .setClass(LoginActivity.class)
                    .build();

    /**
     * Same LoginActivity target, plus extra_add_account set to true.
     */
    public final static NavigationBundle ROUTE_ADD_ACCOUNT =
            ROUTE_LOGIN.newBuilder()
                    .addBooleanExtra("extra_add_account", true)
                    .build();

    /**
     * Worked example: this route carries LoginActivity, extra_add_account true and NEW_TASK |
     * CLEAR_TASK.
     */
    public final static NavigationBundle ROUTE_ADD_ACCOUNT_NEW_TASK =
            ROUTE_ADD_ACCOUNT.newBuilder()
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .build();

    public final static NavigationBundle ROUTE_ACCOUNTS =
            new NavigationBundle.Builder()
                    .setClass(AccountsActivity.class)
                    .build();

    public final static NavigationBundle ROUTE_ACCOUNTS_NEW_TASK =
            ROUTE_ACCOUNTS.newBuilder()
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .build();

    public final static NavigationBundle ROUTE_SITES_CLEAR_TOP =
            new NavigationBundle.Builder()
                    .setClass(SitesActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .build();

    /**
     * setFlags replaces CLEAR_TOP from the source route, so this route has only NEW_TASK |
     * CLEAR_TASK.
     */
    public final static NavigationBundle ROUTE_SITES_NEW_TASK =
            ROUTE_SITES_CLEAR_TOP.newBuilder()
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .build();

    public final static NavigationBundle ROUTE_CAMERA_OVERVIEW =
            new NavigationBundle.Builder()
                    .setClass(CameraOverviewActivity.class)
                    .build();

    public final static NavigationBundle ROUTE_CAMERA_OVERVIEW_NEW_TASK =
            ROUTE_CAMERA_OVERVIEW.newBuilder()
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .build();

    public final static NavigationBundle ROUTE_PRIVACY =
            new NavigationBundle.Builder()
                    .setClass(PrivacyPreferenceActivity.class)
                    .build();

    public final static NavigationBundle ROUTE_ACCOUNT_DETAILS =
            new NavigationBundle.Builder()
                    .setClass(AccountDetailsActivity.class)
                    .build();

    /**
     * No class is set, so startActivity finishes the current activity instead of starting one.
     */
    public final static NavigationBundle ROUTE_FINISH =
            new NavigationBundle.Builder()
                    .build();

    public static NavigationBundle getRouteFromLoginBundle() {
        SessionPrefsHelper helper = SessionPrefsHelper.getInstance();
        final long selectedSiteId = helper.getSelectedSiteId();

        // Example: with NO_SITE_ID stored, the user goes to the sites list; with any other id,
        // straight to the camera overview. Both routes replace the task.
        return selectedSiteId == Site.NO_SITE_ID ? ROUTE_SITES_NEW_TASK : ROUTE_CAMERA_OVERVIEW_NEW_TASK;
    }

    public static void startActivity(Activity from, NavigationBundle navigationBundle) {
        // A null bundle or a null activity makes this a no-op.
        if(navigationBundle == null || from == null) {
            return;
        }
        if (navigationBundle.getClazz() == null) {
            from.finish();
            return;
        }

        Intent intent = new Intent(from, navigationBundle.getClazz());

        intent.putExtras(navigationBundle.getExtras());
        // Flags of 0 mean none were set, so the Intent keeps its defaults.
        if (navigationBundle.getFlags() != 0) {
            intent.setFlags(navigationBundle.getFlags());
        }

        from.startActivity(intent);
    }
}
