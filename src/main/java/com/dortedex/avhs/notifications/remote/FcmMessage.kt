package com.dortedex.avhs.notifications.remote

/**
 * Because Firebase push messages allow for data-messages, we can send any data we need in the
 * payload. In this case we'll use this structure to add information about the push message
 * and which organization sent it.
 */
data class FcmMessage(
    val type: String?,
    val provider: String?,
    val user: String?,
    val deviceId: String?,
    val videoSourceId: Int?,
    val name: String?
)
