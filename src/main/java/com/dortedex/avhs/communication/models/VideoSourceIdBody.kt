package com.dortedex.avhs.communication.models

/**
 * A body holding a video source id for a device.
 */
data class VideoSourceIdBody(val deviceid: String, val videosource: Int)
