/*
 * Wraps the "settings_prefs" store in one shared instance whose typed properties each read and
 * write a single key. Each setter opens its own edit and finishes it with apply(). Setting the
 * client IP address also clears the network-changed flag in the same edit, which ties those two
 * keys together.
 */
package com.dortedex.avhs.helpers

import com.dortedex.avhs.GuardianApplication
import com.dortedex.lib.security.PrefsHelper

/**
 * The private constructor leaves the companion's instance as the only object.
 * GuardianApplication.getContext() must be usable when the companion is first accessed.
 */
class SettingsPrefsHelper private constructor() : PrefsHelper(
    GuardianApplication.getContext(), SETTINGS_PREFS_NAME
) {

    companion object {
        private const val SETTINGS_PREFS_NAME = "settings_prefs"
        private const val SESSION_SETTING_CLIENT_IP = "session_setting_client_ip"
        private const val NETWORK_CHANGED_SINCE_IP_RENEWAL = "network_changed_since_ip_renewal"
        private const val NEVER_SHOW_PTZ_DIALOG_AGAIN = "never_show_ptz_dialog_again"
        private const val FCM_TOKEN = "fcm_token"
        private const val SHOW_REPORT_A_PROBLEM_DIALOG = "show_report_a_problem_dialog"

        val instance = SettingsPrefsHelper()
    }

    var clientIpAddress: String?
        get() = prefs.getString(SESSION_SETTING_CLIENT_IP, null)
        set(clientIpAddress) {
            // Both keys are written in one edit, so storing any IP address, including null, resets
            // networkChanged to false.
            prefs
                .edit()
                .putString(SESSION_SETTING_CLIENT_IP, clientIpAddress)
                .putBoolean(NETWORK_CHANGED_SINCE_IP_RENEWAL, false)
                .apply()
        }

    var neverShowPtzDialogAgain: Boolean
        get() = prefs.getBoolean(NEVER_SHOW_PTZ_DIALOG_AGAIN, false)
        set(neverShowPtzDialogAgain) {
            prefs.edit().putBoolean(NEVER_SHOW_PTZ_DIALOG_AGAIN, neverShowPtzDialogAgain).apply()
        }

    var fcmToken: String?
        get() = prefs.getString(FCM_TOKEN, null)
        set(fcmToken) {
            prefs.edit().putString(FCM_TOKEN, fcmToken).apply()
        }

    /**
     * networkChanged is false until something sets it, and the clientIpAddress setter puts it back
     * to false.
     */
    var networkChanged: Boolean
        get() = prefs.getBoolean(NETWORK_CHANGED_SINCE_IP_RENEWAL, false)
        set(networkChanged) {
            prefs.edit().putBoolean(NETWORK_CHANGED_SINCE_IP_RENEWAL, networkChanged).apply()
        }

    /**
     * This flag defaults to true, unlike the other flags, so it reads as true until false is
     * stored.
     */
    var shouldShowReportProblemDialog: Boolean
        get() = prefs.getBoolean(SHOW_REPORT_A_PROBLEM_DIALOG, true)
        set(show) {
            prefs.edit().putBoolean(SHOW_REPORT_A_PROBLEM_DIALOG, show).apply()
        }

}
