/*
 * Forwards named events and user properties to Firebase Analytics, and exceptions and log messages
 * to Crashlytics, through one replaceable shared instance. initialize must run first. Until it
 * has, every Firebase call logs an error and returns, although event names are still checked and
 * parameters still trimmed. The static flag set by enable decides whether Crashlytics receives
 * anything, and it also sets the wording of the local log line. Event logging itself is not gated
 * by that flag, and every logEvent overload ends in one of the two Bundle versions.
 */
package com.dortedex.lib.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * A class responsible for forwarding events and exceptions to analytical and crash tracking services.
 */
@SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.UseUtilityClass"})
public class DataAnalyticsManager {

    // Static, so it is shared by every instance, including one installed through setInstance. It
    // is written only by enable.
    private static boolean isEnabled;
    private static final String EVENT_TYPE = "event_type";
    // Event names must have 1 to 40 characters, or validateEvent throws.
    private static final int EVENT_NAME_MAX_LENGTH = 40;
    private static final int EVENT_NAME_MIN_LENGTH = 1;
    // String parameters longer than this are cut to their first 100 characters.
    private static final int MESSAGE_MAXIMUM_CHARACTERS = 100;

    // Selects a debug log level when true and a verbose one otherwise.
    private boolean enableDebugLogs;
    // Null until initialize obtains it, and each method that uses it checks for null first.
    private FirebaseAnalytics firebaseAnalytics;

    private static final class DataAnalyticsManagerSingleton {
        private DataAnalyticsManagerSingleton() {
        }

        /**
         * Not final, so setInstance can replace what getInstance returns.
         */
        static DataAnalyticsManager INSTANCE = new DataAnalyticsManager();
    }

    DataAnalyticsManager() {
    }

    public static DataAnalyticsManager getInstance() {
        return DataAnalyticsManagerSingleton.INSTANCE;
    }

    public static void setInstance(DataAnalyticsManager useAsDataAnalyticsManager) {
        DataAnalyticsManagerSingleton.INSTANCE = useAsDataAnalyticsManager;
    }

    @SuppressWarnings("SameParameterValue")
    public void initialize(Context context,
                           boolean shouldEnableAnalytics,
                           boolean enableDebugLogs) {
        this.enableDebugLogs = enableDebugLogs;
        // If no instance is returned, the method stops here, so FirebaseApp is not initialized and
        // enable is not called.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (firebaseAnalytics == null) {
            AxisLog.e("Failed to initialize FirebaseAnalyticsClient");
            return;
        }
        FirebaseApp.initializeApp(context);
        enable(context, shouldEnableAnalytics);
    }

    public void initialize(Context context, boolean shouldEnableAnalytics) {
        // by default, debugLogs are disabled
        initialize(context, shouldEnableAnalytics, false);
    }

    public void enable(Context context, boolean shouldEnableAnalytics) {
        // The flag is set before the null check, so isAnalyticsEnabled reflects the request even
        // when Firebase collection cannot be switched.
        isEnabled = shouldEnableAnalytics;

        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to enable or disable Firebase without initialization");
            return;
        }
        firebaseAnalytics.setAnalyticsCollectionEnabled(shouldEnableAnalytics);
        // Event collection and crash collection are switched on or off together.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(shouldEnableAnalytics);
    }

    public static boolean isAnalyticsEnabled() {
        return isEnabled;
    }

    public void setUserProperty(String key, String value) {
        AxisLog.v("Analytics setting property: " + key + " value: " + value);
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to set Firebase userProperty without initialization");
            return;
        }
        firebaseAnalytics.setUserProperty(key, value);
    }

    public void logEvent(String eventName, String key, String value, EventType type) {
        Bundle bundledData = new Bundle();
        bundledData.putString(key, value);
        logEvent(eventName, bundledData, type);
    }

    /**
     * @deprecated use {@link #logEvent(String, String, String, EventType)} and set the type of the event. For more details see {@link EventType}
     */
    @Deprecated()
    public void logEvent(String eventName, String key, String value) {
        Bundle bundledData = new Bundle();
        bundledData.putString(key, value);
        logEvent(eventName, bundledData);
    }

    public void logEvent(String eventName, String key, int value, EventType type) {
        Bundle bundledData = new Bundle();
        bundledData.putInt(key, value);
        logEvent(eventName, bundledData, type);
    }

    /**
     * @deprecated use {@link #logEvent(String, String, int, EventType)} and set the type of the event. For more details see {@link EventType}
     */
    @Deprecated()
    public void logEvent(String eventName, String key, int value) {
        Bundle bundledData = new Bundle();
        bundledData.putInt(key, value);
        logEvent(eventName, bundledData);
    }

    public void logEvent(String eventName, int value, EventType type) {
        Bundle bundledData = new Bundle();
        // The number is stored under Firebase's standard value parameter.
        bundledData.putInt(FirebaseAnalytics.Param.VALUE, value);
        logEvent(eventName, bundledData, type);
    }

    /**
     * @deprecated use {@link #logEvent(String, int, EventType)} and set the type of the event. For more details see {@link EventType}
     */
    @Deprecated()
    public void logEvent(String eventName, int value) {
        Bundle bundledData = new Bundle();
        bundledData.putInt(FirebaseAnalytics.Param.VALUE, value);
        logEvent(eventName, bundledData);
    }

    public void logEvent(String eventName, EventType type) {
        // An empty bundle is passed so the event type can be added to it.
        logEvent(eventName, new Bundle(), type);
    }

    /**
     * @deprecated use {@link #logEvent(String, EventType)} and set the type of the event. For more details see {@link EventType}
     */
    @Deprecated()
    public void logEvent(String eventName) {
        // A null bundle is skipped by trimParams and passed on to Firebase as it is.
        logEvent(eventName, (Bundle) null);
    }

    public void logEvent(String eventName, Bundle bundledData, EventType type) {
        // The bundle must not be null, because the type is put into it first. The caller's bundle
        // is changed, and the type is then trimmed and logged with the other parameters.
        bundledData.putString(EVENT_TYPE, type.getEventType());
        // An invalid name throws here, before anything is logged or sent.
        validateEvent(eventName);
        trimParams(bundledData);
        logToAxisLog(eventName, bundledData);
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to log Firebase event without initialization");
            return;
        }
        firebaseAnalytics.logEvent(eventName, bundledData);
    }

    /**
     * @deprecated use {@link #logEvent(String, Bundle, EventType)} and set the type of the event. For more details see {@link EventType}
     */
    @Deprecated()
    public void logEvent(String eventName, Bundle bundledData) {
        // Same steps as the typed version but with no event_type entry, and a null bundle is
        // accepted.
        validateEvent(eventName);
        trimParams(bundledData);
        logToAxisLog(eventName, bundledData);
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to log Firebase event without initialization");
            return;
        }
        firebaseAnalytics.logEvent(eventName, bundledData);
    }

    public void logNonFatalError(Throwable e) {
        // When the flag is off, the exception is dropped instead of being recorded.
        if (isAnalyticsEnabled()) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void logCrashLogMessage(String message) {
        if (isAnalyticsEnabled()) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    public void setCurrentScreen(Activity activity,
                                 String screenName) {
        // Sends no screen class.
        setCurrentScreen(activity, screenName, null);
    }

    public void setCurrentScreen(Activity activity,
                                 String screenName,
                                 String screenClass) {
        if (firebaseAnalytics == null) {
            AxisLog.e("Tried to log Firebase current screen event without initialization");
            return;
        }
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    public void forceCrash() {
        if (isAnalyticsEnabled()) {
            // Throws only when the flag is on, and otherwise does nothing.
            throw new TestAnalyticsException();
        }
    }

    private void validateEvent(String eventName) {
        // A null name, an empty name or a 41-character name each throw.
        if (eventName == null || eventName.length() > EVENT_NAME_MAX_LENGTH || eventName.length() < EVENT_NAME_MIN_LENGTH) {
            throw new RuntimeException("Cannot log event: " + eventName);
        }
    }

    private void trimParams(Bundle params) { /*
         * Only String values are trimmed
         */
        if (params == null) {
            return;
        }
        // Values that are not Strings, such as ints, are left as they are. A 150-character string
        // is replaced by its first 100 characters, and a warning is logged.
        for (String key : params.keySet()) {
            Object param = params.get(key);
            if (param instanceof String) {
                String value = (String) param;
                if (value.length() > MESSAGE_MAXIMUM_CHARACTERS) {
                    AxisLog.w("Param " + key + " is too long. Only the first " + MESSAGE_MAXIMUM_CHARACTERS + " characters will be logged.");
                    params.putString(key, value.substring(0, MESSAGE_MAXIMUM_CHARACTERS));
                }
            }
        }
    }


    private void logToAxisLog(String eventName, Bundle bundledData) {
        // The word "analytics" or "console" follows the static flag, even though the event is sent
        // to Firebase either way once initialized.
        String message = "Logging event " + eventName + " to " + ((isEnabled ? "analytics" : "console")) + " with parameters " + bundledData;
        if (enableDebugLogs) {
            AxisLog.d(message);
        } else {
            AxisLog.v(message);
        }
    }
}
