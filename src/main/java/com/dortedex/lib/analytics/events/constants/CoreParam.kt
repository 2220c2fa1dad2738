/*
 * Constant snake_case parameter keys for analytics events. UNLOCKED_DOOR is sent as "unlock_door",
 * not as its name.
 */
package com.dortedex.lib.analytics.events.constants

object CoreParam {
    const val ACTIVE_TIME = "active_time"
    const val CALL_DURATION = "call_duration"
    const val CONNECTION_TYPE = "connection_type"
    const val GESTURE = "gesture"
    const val LENGTH = "length"
    const val MODEL = "model"
    const val NBR_CLIPS = "nbr_clips"
    const val NBR_DAYS = "nbr_days"
    const val ORIENTATION = "orientation"
    const val PLAY_TIME = "play_time"
    const val REASON = "reason"
    const val RETRY_COUNT = "retry_count"
    const val RINGING_DURATION = "ringing_duration"
    const val STARTUP_TIME = "startup_time"
    const val STATUS = "status"
    const val TIME = "time"
    const val TYPE = "type"
    const val UNLOCKED_DOOR = "unlock_door"

    /**
     * Builds a key for any action, for example durationFor(CoreEvent.CALL) gives "duration_call".
     */
    fun durationFor(action: String) = "duration_$action"
}
