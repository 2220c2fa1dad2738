/*
 * Entry screen that binds a StartViewModel to its layout, installs the platform trust manager for
 * camera connections and starts the model's background flow. Each navigation result from the model
 * launches the next activity and finishes this one, so the start screen does not stay on the back
 * stack. When launched into an existing task without the from-app extra, the activity closes at
 * once instead.
 */
package com.dortedex.avhs;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.databinding.ActivityStartBinding;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class StartActivity extends BaseActivity {

    public static final String EXTRA_FROM_APP = "com.dortedex.avhs.from_app";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean fromApp = (getIntent() != null)
                && getIntent().getBooleanExtra(EXTRA_FROM_APP, false);
        // Unless this is the task's root or the caller set EXTRA_FROM_APP to true, the activity
        // finishes before any layout or view model is created, returning the user to the task
        // already running.
        if (!isTaskRoot() && !fromApp) {
            finish();
            return;
        }

        ActivityStartBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_start);

        StartViewModel startViewModel =
                ViewModelProviders.of(this).get(StartViewModel.class);
        binding.setViewModel(startViewModel);

        // Verify server certificates for camera connections with the platform's trusted CAs.
        VapixGlobalConfig.setTrustManagerInstance(platformTrustManager());

        // Start the application flow.
        startViewModel.getDialogLiveData().observe(this, dialogObserver);
        startViewModel.getNavigationData().observe(this, navigationObserver);

        // Start the start background flow.
        startViewModel.startBackgroundFlow();
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.START;
    }

    /**
     * Initialised when the activity object is constructed, so it is already set when onCreate
     * registers it, even though it is declared below.
     */
    protected final Observer<NavigationBundle> navigationObserver =
            new Observer<NavigationBundle>() {
                @Override
                public void onChanged(@Nullable NavigationBundle navigationBundle) {
                    NavigationHelper.startActivity(StartActivity.this, navigationBundle);
                    finish();
                }
            };

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trusted
            // certificate authorities.
            factory.init((KeyStore) null);
            // Returns the first X509 trust manager found; a security failure, or no X509 manager
            // at all, becomes an IllegalStateException thrown out of onCreate.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
