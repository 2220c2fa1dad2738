/*
 * onCreate works in a fixed order: providers, then the service binding, then super.onCreate, then
 * the reset. This way the app's own start-up already finds its providers and service in place. Any
 * state that start-up leaves behind is cleared before a test runs.
 */
package com.dortedex.avhs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;

/**
 * The application Robolectric creates in place of GuardianApplication (its Test* naming convention). It does the
 * host's part that Robolectric leaves out: like the platform, it creates the manifest's content providers before
 * the application's onCreate and binds the services the app binds. Each test starts with the app's static state cleared.
 */
public class TestGuardianApplication extends GuardianApplication {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each provider is made with its no-argument constructor; attachInfo sets its
                // context and info and runs its onCreate.
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                // Registering under the manifest authority makes content URIs with that authority
                // resolve to this instance.
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (Exception e) {
            // Any failure to load or create a provider stops the application from starting.
            throw new IllegalStateException(e);
        }
        // Like the platform, binds the service a bindService call names (Robolectric hands the connection no binder):
        // the only one the app binds is the Firebase sessions library's.
        Intent sessions = new Intent(this, SessionLifecycleService.class);
        // The binder comes from a created service's onBind, so a connection bound to this
        // component receives a working binder.
        shadowOf(this).setComponentNameAndServiceForBindService(sessions.getComponent(),
                Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        super.onCreate();
        // Each test starts as a fresh process would: no session, accounts, sites, API client or link of an earlier test.
        SessionPrefsHelper.getInstance().clearAsync();
        AccountsPrefsHelper.getInstance().clearAsync();
        SiteRepository.updateSites(Collections.emptyList());
        ApiClient.shared = null;
        LinkSessionHandler.destroy(false);
    }
}
