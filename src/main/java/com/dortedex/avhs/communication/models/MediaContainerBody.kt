package com.dortedex.avhs.communication.models

/**
 * Media container POST body.
 *
 * @property containerid Id of the media container.
 * @property deviceid The id of the device that should be exported.
 * @property videosource Camera number.
 * @property starttime Timestamp marking the beginning of the clip.
 * @property stoptime Timestamp marking the end of the clip.
 */
data class MediaContainerBody(
        val containerid: String,
        val deviceid: String,
        val videosource: Int,
        val starttime: Long,
        val stoptime: Long)
