/*
 * Turns an incoming FCM push message into a typed door-station call notification or rejects it.
 * The companion's from maps the message's type string to an Event and copies the five other
 * fields, returning null when the type is unknown or any field is missing, so callers only ever
 * get a fully populated instance.
 */
package com.dortedex.avhs.doorstation

import com.dortedex.avhs.notifications.remote.FcmMessage

data class DoorStationNotificationMessage(
    val event: Event,
    val provider: String,
    val user: String,
    val deviceId: String,
    val videoSourceId: Int,
    val name: String
) {

    enum class Event {
        INITIATED,
        ACCEPTED,
        NO_ANSWER
    }

    companion object {
        private const val CALL_INITIATED = "call_initiated"
        private const val CALL_ACCEPTED = "call_accepted_by_remote"
        private const val CALL_NO_ANSWER = "call_no_answer"

        fun from(message: FcmMessage): DoorStationNotificationMessage? {
            // A null type skips this block and falls through to the final return null.
            message.type?.let { type ->
                val event: Event = when (type) {
                    CALL_INITIATED -> Event.INITIATED
                    CALL_ACCEPTED -> Event.ACCEPTED
                    CALL_NO_ANSWER -> Event.NO_ANSWER
                    else -> return null
                }
                return DoorStationNotificationMessage(
                    event = event,
                    provider = message.provider ?: return null,
                    user = message.user ?: return null,
                    deviceId = message.deviceId ?: return null,
                    videoSourceId = message.videoSourceId ?: return null,
                    name = message.name ?: return null
                )
            }
            return null
        }
    }
}
