package com.dortedex.avhs.doorstation

import bolts.CancellationToken
import bolts.Continuation
import bolts.Task

/**
 * After login, fetches the door station's device, capabilities, video sources, stream profiles and
 * audio transmit URL in parallel, assembles the resource and hands it to the callback, or null when
 * any part is missing or failed.
 */
internal class ResourceLookupContinuation(
        private val dataClient: DoorStationDataClient,
        val deviceId: String,
        private val cancellationToken: CancellationToken,
        val videoSourceId: Int,
        private val callback: (resource: GuardianDoorStationResource?) -> Unit
) : Continuation<Void, Task<Void>> {

    override fun then(task: Task<Void>): Task<Void> {
        val deviceIds = listOf(deviceId)
        val deviceClient = dataClient.deviceAsyncClient
        val deviceTask = deviceClient.retrieveDevices(deviceIds, cancellationToken)
        val capabilitiesTask = deviceClient.retrieveCapabilities(deviceIds, cancellationToken)
        val videoSourceTask = deviceClient.retrieveVideoSources(deviceIds, cancellationToken)
        val streamProfileTask = dataClient.streamProfileAsyncClient.retrieveStreamProfiles(deviceId, videoSourceId, cancellationToken)
        val transmitUrlTask = deviceClient.retrieveAudioTransmitUrl(deviceId, cancellationToken)

        @Suppress("UNCHECKED_CAST")
        val allTask = Task.whenAll(listOf(deviceTask, capabilitiesTask, videoSourceTask, streamProfileTask, transmitUrlTask)) as Task<Any>
        return allTask
                .continueWith(ResourceAssembler(this, deviceTask, capabilitiesTask, videoSourceTask, streamProfileTask, transmitUrlTask))
                .continueWith<Void> {
                    callback(it.result)
                    null
                }
    }
}
