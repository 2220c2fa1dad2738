/*
 * Describes one stream profile of a device's video source, which Site attaches by deviceId and
 * videoSourceId. The resolution string is parsed once at construction into width and height.
 */
package com.dortedex.avhs.data

import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.media.data.ResolutionUtils

import java.io.Serializable

data class StreamProfile(val id: Int, val name: String, val deviceId: String,
                         val videoSourceId: Int,
                         val resolutionString: String, val framerate: Int,
                         val codec: Codec,
                         val hasAudio: Boolean) : Serializable {

    enum class Codec {
        JPEG,
        H264,
        UNKNOWN
    }

    val resolutionWidth: Int
    val resolutionHeight: Int

    /**
     * Declared in the body, so width and height are outside the data class equals and toString,
     * but copy re-parses them.
     */
    init {
        val resolution = ResolutionUtils.parseResolution(resolutionString)
        resolutionWidth = resolution.width
        resolutionHeight = resolution.height
    }

    val resolution: Resolution
        get() = Resolution(resolutionWidth, resolutionHeight)

    /**
     * Portrait swaps the sides, e.g. 1920x1080 becomes 1080x1920.
     */
    fun getAdaptedResolution(landscape: Boolean): Resolution {
        return if(landscape) {
            Resolution(resolutionWidth, resolutionHeight)
        } else {
            Resolution(resolutionHeight, resolutionWidth)
        }
    }

}
