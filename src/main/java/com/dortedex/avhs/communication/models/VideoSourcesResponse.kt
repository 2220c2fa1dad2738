/*
 * Turns a devices response keyed by device key into lists of VideoSource per device. The companion
 * deserializer builds each DeviceResponse from its "videosources" object, and toModel flattens
 * those maps, tagging each source with its device key.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.VideoSource
import com.google.gson.Gson
import com.google.gson.JsonDeserializer

data class VideoSourcesResponse(val devices: Map<String, DeviceResponse>) :
    ApiModellable<Map<String, List<VideoSource>>> {
    companion object {
        // Reads the "videosources" object, whose keys are the numeric source ids
        fun deviceResponseDeserializer(): JsonDeserializer<DeviceResponse> =
            JsonDeserializer { json, _, _ ->
                val videosources = json.asJsonObject.getAsJsonObject("videosources")
                    .entrySet()
                    .associate { (key, value) ->
                        key.toInt() to gson.fromJson(value, VideoSourceResponse::class.java)
                    }
                DeviceResponse(videosources)
            }

        /**
         * Plain Gson with no adapters, created on first use.
         */
        val gson: Gson by lazy {
            Gson()
        }
    }

    override fun toModel(): Map<String, List<VideoSource>> =
        devices.mapValues {
            it.value.videosources.values.map { videosource ->
                VideoSource(
                    videosource.videosource,
                    videosource.name,
                    videosource.rotation,
                    it.key
                )
            }
        }

    data class VideoSourceResponse(
        val videosource: Int,
        val name: String,
        val rotation: Int
    )

    data class DeviceResponse(val videosources: Map<Int, VideoSourceResponse>)
}
