/*
 * Defines fixed snake_case string keys, exposed as compile-time constants through the companion
 * object, for reporting a reason to analytics.
 */
package com.dortedex.lib.doorstation.analytics

class AnalyticsReason {
    companion object {
        const val DEFAULT = "none"
        const val UNKNOWN = "unknown"
        const val ANSWERED_BY_OTHER_DEVICE = "answered_by_other_device"
        const val NO_BACKGROUND_PERMISSION = "no_background_permission"
        const val USER_ENDED_CALL = "user_ended_call"
        const val USER_REJECTED_CALL = "user_rejected_call"
        const val USER_ABANDONED_CALL = "user_abandoned_call"
        const val USER_MISSED_CALL = "user_missed_call"
        /**
         * This value begins with the USER_MISSED_CALL string, so a prefix match on that key also
         * matches this one.
         */
        const val CALL_TIMEOUT = "user_missed_call_timeout_reached"
        const val PHONE_CALL_ONGOING = "phone_call_ongoing"
        const val AUDIO_FOCUS_REQUEST_FAIL = "audio_focus_request_fail"
    }
}
