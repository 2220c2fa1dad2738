/*
 * Turns a capabilities payload keyed by device into a list of Capabilities, one for each device
 * entry, ignoring the outer map keys. The nested response classes mirror the payload's shape.
 * toModel flattens each device's outputs into a map from name to id, and its video sources into
 * two maps from source number to the mechanical and digital PTZ flags.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.Capabilities
import com.dortedex.lib.log.AxisLog
import java.util.Locale

data class CapabilitiesResponse(val devices: Map<String, DeviceResponse>) : ApiModellable<List<Capabilities>> {

    data class DeviceResponse(
            val id: String,
            val type: String,
            val output: Map<Int, OutputResponse>,
            val video: VideoResponse
    )

    data class OutputResponse(val id: Int, val name: String)

    data class VideoResponse(val videosources: Map<Int, VideoSourceResponse>)

    data class VideoSourceResponse(val videosource: Int, val ptz: PtzResponse)

    data class PtzResponse(val mechanical: Boolean, val digital: Boolean)

    /**
     * associate keeps the last pair for a repeated key, so two outputs with the same name leave
     * only the later id.
     */
    override fun toModel(): List<Capabilities> =
            devices.values.map { response ->
                Capabilities(
                        response.id,
                        parseDeviceType(response.type),
                        response.output.values.associate { it.name to it.id },
                        response.video.videosources.values.associate { it.videosource to it.ptz.mechanical },
                        response.video.videosources.values.associate { it.videosource to it.ptz.digital }
                )
            }

    /**
     * Uppercasing with Locale.US keeps the enum lookup independent of the device's locale, so
     * "camera" matches CAMERA. Unknown strings are logged and fall back to CAMERA instead of
     * failing the conversion.
     */
    private fun parseDeviceType(name: String): Capabilities.DeviceType = try {
        Capabilities.DeviceType.valueOf(name.toUpperCase(Locale.US))
    } catch (e: IllegalArgumentException) {
        AxisLog.e("Can't parse DeviceType from: $name")
        Capabilities.DeviceType.CAMERA
    }
}
