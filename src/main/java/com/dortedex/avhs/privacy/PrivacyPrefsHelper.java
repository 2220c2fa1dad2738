package com.dortedex.avhs.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.GuardianApplication;

/**
 * Keeps the user's choice on analytics data collection. Nothing is collected until the user opts in.
 */
public class PrivacyPrefsHelper {
    private static final String PRIVACY_PREFS_NAME = "privacy_prefs";
    private static final String KEY_DATA_COLLECTION_ALLOWED = "data_collection_allowed";

    public static boolean isDataCollectionAllowed() {
        return getPrefs().getBoolean(KEY_DATA_COLLECTION_ALLOWED, false);
    }

    public static void setDataCollectionAllowed(boolean allowed) {
        getPrefs().edit().putBoolean(KEY_DATA_COLLECTION_ALLOWED, allowed).apply();
    }

    private static SharedPreferences getPrefs() {
        return GuardianApplication.getContext().getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
