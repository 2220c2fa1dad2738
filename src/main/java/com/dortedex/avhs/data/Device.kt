/*
 * Holds a device's fixed identity and connection data, plus state set later: capabilities,
 * associated speaker ids and video sources keyed by id. The feature checks read that state, so
 * before it is set they return false.
 */
package com.dortedex.avhs.data

import com.dortedex.lib.ptz.communication.PtzPreset

import java.io.Serializable

data class Device(
    val id: String,
    val name: String,
    val version: String,
    val model: String,
    val wanIp: String?,
    val lanIp: String?,
    val isConnected: Boolean,
    val isEnabled: Boolean,
    val alarmZoneId: String?,
    val siteId: Int?,
    private val digitalPtzEnabled: Boolean,
) : Serializable {
    var capabilities: Capabilities? = null
    val associatedSpeakerIds: MutableList<String> = mutableListOf()
    var tryDirectConnection: Boolean = true
    private val videoSources: MutableMap<Int, VideoSource> = mutableMapOf()

    val type get() = capabilities?.type ?: Capabilities.DeviceType.CAMERA

    fun supportsTwoWayAudio(): Boolean {
        // Associated speakers count only when the device's own id is not first in the list. A door
        // station qualifies either way.
        return (type == Capabilities.DeviceType.DOORSTATION)
                || (hasAssociatedSpeakers() && !hasNativeSpeakerSupport())
    }

    fun supportsPtz(videoSourceId: Int): Boolean {
        val caps = capabilities ?: return false
        // Mechanical PTZ needs only the capability. Digital PTZ also needs the flag passed to the
        // constructor.
        return caps.supportsMechanicalPtz(videoSourceId)
                || (caps.supportsDigitalPtz(videoSourceId) && digitalPtzEnabled)
    }

    val unlockDoorOutput: Int
        get() = capabilities?.outputs?.get(UNLOCK_DOOR_KEY) ?: -1

    fun hasAssociatedSpeakers(): Boolean {
        return associatedSpeakerIds.isNotEmpty()
    }

    fun hasNativeSpeakerSupport(): Boolean {
        // The device has its own speaker when its own id is first among the associated ids.
        return hasAssociatedSpeakers() && associatedSpeakerIds[0] == id
    }

    fun canUnlockDoor(): Boolean {
        return unlockDoorOutput != -1
    }

    fun getVideoSources(): List<VideoSource> {
        return videoSources.values.toList()
    }

    fun getVideoSource(id: Int): VideoSource? {
        return videoSources[id]
    }

    fun updateVideoSources(newVideoSources: List<VideoSource>) {
        // Replaces all sources, so ids missing from the new list are dropped. If an id repeats,
        // the last entry wins.
        videoSources.clear()
        newVideoSources.forEach { videoSources[it.id] = it }
    }

    fun updateAssociatedSpeakers(associatedSpeakers: List<String>) {
        associatedSpeakerIds.clear()
        associatedSpeakerIds.addAll(associatedSpeakers)
    }

    fun updatePtzPresets(presetsMap: Map<Int, List<PtzPreset>>) {
        presetsMap.forEach { (videoSourceId, presets) ->
            videoSources[videoSourceId]?.updatePtzPresets(presets)
        }
    }

    fun clearStreamProfiles() {
        videoSources.values.forEach {
            it.clearStreamProfiles()
        }
    }

    companion object {
        private const val UNLOCK_DOOR_KEY = "Door"
    }
}
