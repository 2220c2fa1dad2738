package com.dortedex.avhs.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.GuardianApplication;

/**
 * Remembers whether the user has answered the microphone permission request once, so a later
 * denial can be told apart from a request never made.
 */
public class MicPermissionPreferences {
    private static final String MIC_PREFS_NAME = "mic_permission_prefs";
    private static final String KEY_PERMISSION_DECISION_MADE = "permission_decision_made";

    public static boolean isPermissionDecisionMade() {
        return getPrefs().getBoolean(KEY_PERMISSION_DECISION_MADE, false);
    }

    public static void setPermissionDecisionMade(boolean decisionMade) {
        getPrefs().edit().putBoolean(KEY_PERMISSION_DECISION_MADE, decisionMade).apply();
    }

    private static SharedPreferences getPrefs() {
        return GuardianApplication.getContext().getSharedPreferences(MIC_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
