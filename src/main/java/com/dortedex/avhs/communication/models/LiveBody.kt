package com.dortedex.avhs.communication.models

/**
 * Live stream params.
 *
 * @property streamprofileid Stream profile id.
 * @property timeout Transient session timeout in seconds.
 * @property direct Whether we can stream directly from the device or whether we must use proxy tunnelling.
 * @property protocol Media tunneling protocol that all clients understand.
 */
data class LiveBody(
        val streamprofileid: Int,
        val timeout: Int,
        val direct: Boolean,
        val protocol: Array<String> = arrayOf("rtsp"))
