/*
 * Records a device's type, outputs and PTZ support for each video source, which callers read
 * through the two lookups and not through the private maps.
 */
package com.dortedex.avhs.data

import java.io.Serializable

data class Capabilities(
        val deviceId: String,
        val type: DeviceType,
        val outputs: Map<String, Int>,
        private val mechanicalPtzSupportForVideoSources: Map<Int, Boolean>,
        private val digitalPtzSupportForVideoSources: Map<Int, Boolean>
) : Serializable {

    enum class DeviceType {
        CAMERA,
        PACS,
        SPEAKER,
        NVR,
        IOMODULE,
        DOORSTATION
    }

    /**
     * A source missing from the map counts as unsupported, so an absent id 2 returns false.
     */
    fun supportsMechanicalPtz(videoSourceId: Int): Boolean {
        return mechanicalPtzSupportForVideoSources[videoSourceId] ?: false
    }

    fun supportsDigitalPtz(videoSourceId: Int): Boolean {
        return digitalPtzSupportForVideoSources[videoSourceId] ?: false
    }
}
