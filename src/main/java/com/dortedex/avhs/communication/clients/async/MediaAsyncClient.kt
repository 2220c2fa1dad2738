/*
 * Runs streaming info and media container requests in Bolts background tasks. The shared client is
 * resolved only when each task runs, so a missing client faults the task with SETUP_ERROR. The id
 * returned by createMediaContainerAsync is what the add and finalize calls take, and each step is
 * a separate task for the caller to chain.
 */
package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.data.StreamingInfo
import com.dortedex.avhs.data.VideoSource

import java.io.InputStream

/**
 * Runs the media calls of [ApiClient.shared] in the background.
 */
class MediaAsyncClient {
    private val apiClient: ApiClient
        get() = ApiClient.shared ?: throw ApiErrorException(ApiError.SETUP_ERROR, "ApiClient.shared does not exist")

    fun retrieveLiveStreamingInfoAsync(streamProfileId: Int, timeout: Int, directConnection: Boolean, ct: CancellationToken?): Task<StreamingInfo> =
            Task.callInBackground({ apiClient.retrieveLiveStreamingInfo(streamProfileId, timeout, directConnection, ct) }, ct)

    fun retrievePlaybackStreamingInfoAsync(eventId: String, timeout: Int, directConnection: Boolean, offset: Long, protocol: String, ct: CancellationToken?): Task<StreamingInfo> =
            Task.callInBackground({ apiClient.retrievePlaybackStreamingInfo(eventId, timeout, directConnection, offset, protocol, ct) }, ct)

    fun createMediaContainerAsync(ct: CancellationToken?): Task<String> =
            Task.callInBackground({ apiClient.createMediaContainer(ct) }, ct)

    /**
     * Completes with null after the call returns, and any exception from the call faults the task.
     */
    fun addMediaToContainerAsync(containerId: String, videoSource: VideoSource, startTime: Long, stopTime: Long, ct: CancellationToken?): Task<Void> =
            Task.callInBackground<Void>({ apiClient.addMediaToContainer(containerId, videoSource, startTime, stopTime, ct); null }, ct)

    fun finalizeMediaContainer(containerId: String, ct: CancellationToken?): Task<Pair<InputStream, Long>> =
            Task.callInBackground({ apiClient.finalizeMediaContainer(containerId, ct) }, ct)
}
