/*
 * Wraps each device request in a Bolts task on the background executor. The cancellation token
 * goes both to Bolts and to the request itself. The shared client is looked up when each task
 * runs, not when the method is called, so a missing client faults the returned task with
 * SETUP_ERROR instead of throwing at the caller.
 */
package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.data.Capabilities
import com.dortedex.avhs.data.Device
import com.dortedex.avhs.data.VideoSource
import com.dortedex.lib.ptz.communication.PtzPreset

import java.io.InputStream
import java.net.URL

/**
 * Runs the device calls of [ApiClient.shared] in the background.
 */
class DeviceAsyncClient {
    /**
     * Read on every access, so if the shared client is replaced between calls, the next task uses
     * the new one.
     */
    private val apiClient: ApiClient
        get() = ApiClient.shared ?: throw ApiErrorException(ApiError.SETUP_ERROR, "ApiClient.shared does not exist")

    /**
     * If ct is cancelled before the task starts, Bolts cancels the task without calling the
     * client; ct is also handed to the call itself.
     */
    fun retrieveDevices(deviceIds: List<String>, ct: CancellationToken?): Task<List<Device>> =
            Task.callInBackground({ apiClient.retrieveDevices(deviceIds, ct) }, ct)

    fun retrieveCapabilities(deviceIds: List<String>, ct: CancellationToken?): Task<List<Capabilities>> =
            Task.callInBackground({ apiClient.retrieveCapabilities(deviceIds, ct) }, ct)

    fun retrieveVideoSources(deviceIds: List<String>, ct: CancellationToken?): Task<Map<String, List<VideoSource>>> =
            Task.callInBackground({ apiClient.retrieveVideoSources(deviceIds, ct) }, ct)

    fun retrieveSpeakerRelations(deviceIds: List<String>, ct: CancellationToken?): Task<Map<String, List<String>>> =
            Task.callInBackground({ apiClient.retrieveRelatedSpeakers(deviceIds, ct) }, ct)

    fun retrievePtzPresets(deviceId: String, ct: CancellationToken?): Task<Map<Int, List<PtzPreset>>> =
            Task.callInBackground({ apiClient.retrievePtzPresets(deviceId, ct) }, ct)

    fun retrieveSnapshot(streamProfileId: Int, ct: CancellationToken?): Task<InputStream> =
            Task.callInBackground({ apiClient.retrieveSnapshot(streamProfileId, ct) }, ct)

    fun retrievePtzUrl(deviceId: String, ct: CancellationToken?): Task<URL> =
            Task.callInBackground({ apiClient.retrievePtzUrl(deviceId, ct) }, ct)

    fun retrieveAudioTransmitUrl(deviceId: String, ct: CancellationToken?): Task<URL> =
            Task.callInBackground({ apiClient.retrieveAudioTransmitUrl(deviceId, ct) }, ct)

    /**
     * The task completes with null once the call returns, and an exception from the call faults
     * the task.
     */
    fun setOutputState(deviceId: String, action: String, portId: Int, ct: CancellationToken?): Task<Void> =
            Task.callInBackground<Void>({ apiClient.setOutputState(deviceId, action, portId, ct); null }, ct)
}
