/*
 * Turns a map of stream profile responses into a list of StreamProfile models, reading each
 * value's own id and ignoring the map keys. The codec text is matched to the Codec enum, and
 * unmatched names fall back to UNKNOWN.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.StreamProfile
import com.dortedex.lib.log.AxisLog
import java.util.Locale

/**
 * A response holding a number of stream profiles.
 */
data class StreamProfilesResponse(val stream_profiles: Map<Int, StreamProfileResponse>) : ApiModellable<List<StreamProfile>> {

    /**
     * A response holding information about a specific stream profile.
     */
    data class StreamProfileResponse(val id: Int, val name: String, val deviceid: String, val videosource: Int, val resolution: String,
                                     val framerate: Int, val videocodec: String, val audio: Boolean)

    override fun toModel(): List<StreamProfile> {
        /**
         * The output order follows the map's value iteration order.
         */
        return stream_profiles.values.map {
            StreamProfile(it.id, it.name, it.deviceid, it.videosource, it.resolution, it.framerate, parseCodec(it.videocodec), it.audio)
        }
    }

    private fun parseCodec(name: String): StreamProfile.Codec {
        return try {
            // Locale.US keeps upper-casing independent of the device locale, so a Turkish locale
            // cannot turn 'i' into a dotted capital.
            StreamProfile.Codec.valueOf(name.uppercase(Locale.US))
        } catch (e: IllegalArgumentException) {
            // valueOf throws IllegalArgumentException for any name that is not an enum constant.
            AxisLog.e("Can't parse StreamProfileCodec from: $name")
            StreamProfile.Codec.UNKNOWN
        }
    }
}
