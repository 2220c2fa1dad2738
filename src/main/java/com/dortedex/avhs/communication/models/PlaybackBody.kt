package com.dortedex.avhs.communication.models

/**
 * PlaybackBody stream params.
 *
 * @property eventid Playback id.
 * @property timeout Transient session timeout in seconds.
 * @property direct Whether we can stream directly from the device or whether we must use proxy tunnelling.
 * @property offset Timing offset.
 * @property protocol Media tunneling protocol that all clients understand.
 */
data class PlaybackBody(
        val eventid: String,
        val timeout: Int,
        val direct: Boolean,
        val offset: Long,
        val protocol: Array<String>)
