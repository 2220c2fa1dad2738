/*
 * Sets up process-wide services when the app process starts. It publishes the application context
 * through a static getter and to the timeline library, then initialises session preferences, file
 * logging and analytics. It also hands the analytics API's multiview and door-station trackers to
 * their library managers. Two Bolts tasks then run on background threads, one clearing the
 * timeline database and one preloading stored accounts, while the main thread registers a
 * connectivity receiver and creates notification channels. The background tasks are not ordered
 * against each other or against the rest of onCreate.
 */
package com.dortedex.avhs;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.notifications.GuardianNotificationChannel;
import com.dortedex.avhs.privacy.PrivacyPrefsHelper;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.analytics.MultiviewAnalyticsManager;
import com.dortedex.lib.timeline.ContextInfo;
import com.dortedex.lib.timeline.TimeboxDb;

import java.util.concurrent.Callable;

public class GuardianApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static final NetworkBroadcastReceiver NETWORK_BROADCAST_RECEIVER = new NetworkBroadcastReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ContextInfo.setContext(this);

        SessionPrefsHelper.init(this);

        AxisLog.enableFileLogging(this);

        DataAnalyticsManager.getInstance()
                .initialize(this, PrivacyPrefsHelper.isDataCollectionAllowed());
        MultiviewAnalyticsManager.INSTANCE.setMultiviewAnalytics(AnalyticsAPI.INSTANCE.multiViewAnalytics());
        DoorstationAnalyticsManager.setDoorstationAnalytics(AnalyticsAPI.INSTANCE.doorStationAnalytics());

        cleanTimeBoxDatabaseAsync();
        loadPrefsAsync();

        registerReceiver(NETWORK_BROADCAST_RECEIVER, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        GuardianNotificationChannel.Companion.createNotificationChannels(this);

        AxisLog.d("Application is started.");
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    private void cleanTimeBoxDatabaseAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // Deletes every Timebox record on each app start; nothing waits for this task to
                // finish.
                TimeboxDb.deleteAll();
                return null;
            }
        });
    }

    private void loadPrefsAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                AxisLog.d("Loading shared preferences");
                // Called only to create the accounts singleton off the main thread; the returned
                // instance is discarded.
                AccountsPrefsHelper.getInstance();
                return null;
            }
        });
    }
}
