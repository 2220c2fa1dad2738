/*
 * Final Bolts continuation that combines the results of five tasks into a
 * `GuardianDoorStationResource`. It finds the device whose id matches the lookup, attaches the
 * first capabilities entry, and picks the matching video source from that device's list. It then
 * links the source and device, adds every stream profile to the source, and pairs the source with
 * the transmit URL. The incoming task is ignored, so all five tasks must have finished before
 * `then` runs. Any missing piece yields null instead of a resource.
 */
package com.dortedex.avhs.doorstation

import bolts.Continuation
import bolts.Task

import com.dortedex.avhs.data.Capabilities
import com.dortedex.avhs.data.Device
import com.dortedex.avhs.data.StreamProfile
import com.dortedex.avhs.data.VideoSource

import java.net.URL

internal class ResourceAssembler(private val lookup: ResourceLookupContinuation, private val deviceTask: Task<List<Device>>, private val capabilitiesTask: Task<List<Capabilities>>, private val videoSourceTask: Task<Map<String, List<VideoSource>>>, private val streamProfileTask: Task<List<StreamProfile>>, private val transmitUrlTask: Task<URL>) : Continuation<Any, GuardianDoorStationResource> {
    override fun then(task: Task<Any>): GuardianDoorStationResource? {
        val devices = deviceTask.result
                ?: // No frontdoor device identified.
                return null
        val device = devices.firstOrNull { lookup.deviceId == it.id }
                ?: // Could not find device in the list which contained our doorstation.
                return null
        // Only the first entry of the capabilities result is attached, whatever device it came
        // with.
        device.capabilities = capabilitiesTask.result?.first()
                ?: // Capabilities for door station not found.
                return null

        // Video sources are keyed by device id, so a device missing from the map ends the lookup
        // with null.
        val videoSources = videoSourceTask.result[lookup.deviceId]
                ?: // Videosources for door station not found.
                return null
        val videoSource = videoSources.firstOrNull { it.id == lookup.videoSourceId }
                ?: // Device found, but no videosource for our doorstation.
                return null
        videoSource.parentDevice = device
        // The device is given its whole video source list, not just the selected source.
        device.updateVideoSources(videoSources)

        val streamProfiles: List<StreamProfile> = streamProfileTask.result

        // Every profile from the task is added to the selected source without filtering.
        streamProfiles.forEach { videoSource.addStreamProfile(it) }
        return GuardianDoorStationResource(videoSource, transmitUrlTask.result)
    }
}
