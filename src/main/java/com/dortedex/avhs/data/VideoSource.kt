/*
 * Models one video source of a device: its identity, orientation, stream profiles and PTZ presets.
 * The parent device is attached after construction through parentDevice, and displayName,
 * isConnected, supportsPtz and deviceFirmwareVersion all read it, with fallbacks when it is null.
 * Added stream profiles are split by codec: a JPEG profile becomes the single snapshot profile,
 * and all others go into the live list that the default profile is picked from. Equality and
 * hashing include the profiles, presets and connection state, while ordering uses displayName
 * alone.
 */
package com.dortedex.avhs.data

import com.dortedex.lib.data.Version
import com.dortedex.lib.ptz.communication.PtzPreset
import java.io.Serializable
import kotlin.math.abs

data class VideoSource(val id: Int, val name: String, private val rotation: Int, val deviceId: String) :
    Serializable, Comparable<VideoSource> {

    companion object {
        private const val serialVersionUID = 1706648070145107684L
        const val KEY = "video_source"
    }

    /**
     * Starts as null and is set by the owner after construction; until then the source counts as
     * disconnected and without PTZ.
     */
    var parentDevice: Device? = null

    var snapshotStreamProfile: StreamProfile? = null
        private set

    val liveStreamProfiles = mutableListOf<StreamProfile>()

    private val mutablePtzPresets = mutableListOf<PtzPreset>()

    val ptzPresets: List<PtzPreset>
        get() = mutablePtzPresets

    val uniqueId: String
        get() {
            // Combines the device id with the source id so sources with the same id on different
            // devices stay distinct, e.g. deviceId "cam7" and id 2 give "cam7:2".
            return "$deviceId:$id"
        }

    /**
     * @return View name based on the parent device.
     * If the parent has only one video source, parent name is used.
     * Otherwise the source name is used, or parent name and source id if the source name is empty.
     * Without a parent, the source name is used.
     *
     *
     * For example, with two unnamed sources (id 1 and id 2) in a device with name "virtualComposite",
     * and two unnamed sources (id 1 and id 2) in a device with name "virtualComposite2",
     * then the results will be:
     * 1. virtualComposite:1 | virtualComposite:2 | virtualComposite2:1 | virtualComposite2:2
     */
    val displayName: String
        get() {
            parentDevice?.let { device ->
                var name = device.name.takeIf { device.getVideoSources().size == 1 }
                if (name == null) {
                    name = this.name.takeIf { it.isNotEmpty() }
                }
                return name ?: "${device.name}:$id"
            }
            return name
        }

    fun isLandscape(): Boolean {
        // Integer division counts quarter turns, and an even count means landscape: 0 or 180 give
        // true, 90 or -270 give false, and 45 gives 0 quarter turns and so true.
        return (abs(rotation) / 90) % 2 == 0
    }

    val isConnected: Boolean
        get() = parentDevice?.isConnected ?: false

    val defaultLiveStreamProfile: StreamProfile?
        get() {
            // Sorts a copy with LiveStreamProfileComparator and takes the first, leaving
            // liveStreamProfiles in insertion order; returns null when no live profile has been
            // added.
            return liveStreamProfiles.sortedWith(LiveStreamProfileComparator()).firstOrNull()
        }

    val deviceFirmwareVersion: Version
        get() {
            return Version.fromStringAllowUnknownVersion(parentDevice?.version)
        }

    fun supportsPtz(): Boolean {
        return parentDevice?.supportsPtz(id) ?: false
    }

    fun getStreamProfile(id: Int): StreamProfile? {
        return liveStreamProfiles.firstOrNull {
            it.id == id
        }
    }

    fun addStreamProfile(newStreamProfile: StreamProfile) {
        // Only one snapshot profile is kept, so a later JPEG profile replaces the earlier one
        // instead of being appended.
        if (newStreamProfile.codec == StreamProfile.Codec.JPEG) {
            snapshotStreamProfile = newStreamProfile
        } else {
            liveStreamProfiles.add(newStreamProfile)
        }
    }

    fun clearStreamProfiles() {
        liveStreamProfiles.clear()
        snapshotStreamProfile = null
    }

    fun updatePtzPresets(ptzPresets: List<PtzPreset>) {
        // Replaces the presets rather than merging; addAll copies the elements, so later changes
        // to the argument list are not seen here.
        mutablePtzPresets.clear()
        mutablePtzPresets.addAll(ptzPresets)
    }

    override fun compareTo(other: VideoSource): Int {
        // Ordering depends on the parent device and its source count through displayName, so the
        // same source can sort differently before and after parentDevice is set.
        return displayName.compareTo(other.displayName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VideoSource

        if (id != other.id) return false
        if (name != other.name) return false
        if (rotation != other.rotation) return false
        if (deviceId != other.deviceId) return false
        // isConnected comes from the parent device, so two sources with the same fields can
        // compare unequal when their devices differ in connection state.
        if (isConnected != other.isConnected) return false
        if (liveStreamProfiles != other.liveStreamProfiles) return false
        if (snapshotStreamProfile != other.snapshotStreamProfile) return false
        if (ptzPresets != other.ptzPresets) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + rotation
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + isConnected.hashCode()
        result = 31 * result + liveStreamProfiles.hashCode()
        result = 31 * result + (snapshotStreamProfile?.hashCode() ?: 0)
        result = 31 * result + ptzPresets.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoSource(id=$id, name='$name', rotation=$rotation, deviceId=$deviceId, isConnected=$isConnected, liveStreamProfiles=$liveStreamProfiles, snapshotStreamProfile=$snapshotStreamProfile, ptzPresets=$ptzPresets)"
    }
}
