/*
 * Models a site that starts with its device ids and a per-device count of video sources, then gets
 * filled in through the update methods. The counts use loaded video sources once any exist, and
 * otherwise fall back to the constructor's count map. updateDevices should run first: the other
 * update methods only touch devices already in `devices` and silently skip unknown ids. Sites sort
 * by name ignoring case, but equality uses siteId and name.
 */
package com.dortedex.avhs.data

import com.dortedex.lib.ptz.communication.PtzPreset

/**
 * videoSourcesMap maps a device id to how many video sources it has, and is only read while no
 * video sources are loaded.
 */
class Site(val siteId: Int, val name: String, val deviceIds: MutableSet<String>, private val videoSourcesMap: Map<String, Int>) :
        Comparable<Site> {

    val devices = mutableMapOf<String, Device>()

    val alarmZones = mutableListOf<AlarmZone>()

    var isCompletelyPopulated = false

    /**
     * Example: with no loaded sources, deviceIds {a, b} and map {a=2} gives 2, since b is missing
     * and counts as 0.
     */
    val numberOfVideoSources: Int
        get() {
            return if (videoSources.isNotEmpty()) {
                videoSources.size
            } else {
                deviceIds.sumBy {
                    videoSourcesMap[it] ?: 0
                }
            }
        }

    /**
     * The fallback sums only over disconnected entries in `devices`, so ids in deviceIds without a
     * loaded Device never count here.
     */
    val numberOfDisconnectedVideoSources: Int
        get() {
            return if (videoSources.isNotEmpty()) {
                videoSources.filterNot { it.isConnected }.size
            } else {
                devices.filterNot { it.value.isConnected }.keys.sumBy {
                    videoSourcesMap[it] ?: 0
                }
            }
        }

    /**
     * Rebuilt on every access by flattening each device's sources, so the counters above call it
     * up to twice per read.
     */
    val videoSources: List<VideoSource>
        get() = devices.flatMap { it.value.getVideoSources() }

    /**
     * Keeps connected devices with at least one PTZ-capable source, in the map's iteration order.
     */
    fun getPtzSupportFilteredDeviceIds(): List<String> {
        return devices.values
            .filter { device -> device.isConnected }
            .filter { device ->
            device.getVideoSources().any { it.supportsPtz() }
        }
            .map { device ->
                device.id
            }
    }

    fun getDevice(deviceId: String): Device? {
        return devices[deviceId]
    }

    fun updateCapabilitiesForDevices(capabilitiesList: List<Capabilities>) {
        for (capabilities in capabilitiesList) {
            getDevice(capabilities.deviceId)?.let { device -> device.capabilities = capabilities }
        }
    }

    /**
     * This parameter shadows the constructor's map. Devices with no entry keep their old sources,
     * and each new source gets its parentDevice set.
     */
    fun updateVideoSourcesForDevices(videoSourcesMap: Map<String, List<VideoSource>>) {
        for (device in devices.values) {
            videoSourcesMap[device.id]?.let {
                device.updateVideoSources(it)
                it.forEach { videoSource -> videoSource.parentDevice = device }
            }
        }
    }

    fun updateStreamProfilesForDevices(streamProfiles: List<StreamProfile>) {
        for (device in devices.values) {
            // All profiles are cleared first so profiles absent from the list disappear. Profiles
            // whose device or video source is not found are dropped, so video sources must be
            // updated before this.
            device.clearStreamProfiles()
        }
        for (streamProfile in streamProfiles) {
            devices[streamProfile.deviceId]?.getVideoSource(streamProfile.videoSourceId)
                    ?.addStreamProfile(streamProfile)
        }
    }

    /**
     * Updates all alarm zones with the provided collection.
     */
    fun updateAlarmZones(newAlarmZones: Collection<AlarmZone>) {
        alarmZones.clear()
        alarmZones.addAll(newAlarmZones)
    }

    /**
     * Updates the alarm zone list with the provided alarm zone.
     */
    fun updateAlarmZone(alarmZone: AlarmZone) {
        // Removing then adding replaces an entry AlarmZone.equals treats as equal and moves it to
        // the end.
        alarmZones.remove(alarmZone)
        alarmZones.add(alarmZone)
    }

    /**
     * All video sources associated with the passed alarm zone. If the alarm zone is null and
     * the site has no alarm zones it will be interpreted as that all video sources are associated
     * with the alarm zone.
     */
    fun getVideoSourcesForAlarmZone(alarmZone: AlarmZone?): List<VideoSource> {
        return if (alarmZone != null) {
            devices.values
                    .filter { it.id in alarmZone.deviceIds }
                    .flatMap { it.getVideoSources() }
        } else {
            // With a null zone: no zones means every source counts; otherwise only devices with a
            // null or empty alarmZoneId.
            if (alarmZones.isEmpty()) {
                videoSources
            } else {
                devices.values
                        .filter { it.alarmZoneId.isNullOrEmpty() }
                        .flatMap { it.getVideoSources() }
            }
        }
    }

    fun hasVideoSourcesWithoutAlarmZones() = getVideoSourcesForAlarmZone(null).isNotEmpty()

    fun getAlarmZone(id: String?): AlarmZone? {
        return alarmZones.firstOrNull { it.alarmZoneId == id }
    }

    fun hasVideoSources(): Boolean {
        return videoSources.isNotEmpty()
    }

    /**
     * Filters out Devices where isEnabled is false and saves result in [deviceIds] and [devices].
     */
    fun updateDevices(deviceList: List<Device>) {
        // deviceIds is the set passed in, so the caller's set is emptied and refilled too.
        val filteredDeviceList = deviceList.filter { it.isEnabled }
        deviceIds.clear()
        devices.clear()
        devices.putAll(filteredDeviceList.associateBy { it.id })
        deviceIds.addAll(filteredDeviceList.map { it.id })
    }

    fun updateAssociatedSpeakers(associatedSpeakerIds: Map<String, List<String>>) {
        for (device in devices.values) {
            // Devices without an entry keep their speakers, and speaker ids not in this site are
            // filtered out.
            val speakerIds = associatedSpeakerIds[device.id] ?: continue
            device.updateAssociatedSpeakers(speakerIds.filter { speakerId ->
                devices.containsKey(speakerId)
            })
        }
    }

    fun updatePtzPresets(presetsMap: Map<String, Map<Int, List<PtzPreset>>>) {
        for ((deviceId, presets) in presetsMap) {
            val device = devices[deviceId] ?: continue
            device.updatePtzPresets(presets)
        }
    }

    /**
     * @param other Site to compare name to.
     * @return @inheritDoc
     */
    override fun compareTo(other: Site) = name.compareTo(other.name, true)

    /**
     * Devices, zones and the populated flag are ignored, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Site
        if (siteId != other.siteId) return false
        return name == other.name
    }

    override fun hashCode(): Int {
        var result = siteId
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "Site(siteId=$siteId, name='$name', deviceIds=$deviceIds, alarmZones=$alarmZones, isCompletelyPopulated=$isCompletelyPopulated)"
    }

    companion object {
        const val NO_SITE_ID = -1
    }

}
