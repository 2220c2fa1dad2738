/*
 * Fetches stream profiles in Bolts background tasks, either with no filter or for one video source
 * of one device. The shared client is resolved when each task runs, so a missing client faults the
 * task with SETUP_ERROR.
 */
package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.data.StreamProfile

/**
 * Runs the stream profile calls of [ApiClient.shared] in the background.
 */
class StreamProfileAsyncClient {
    private val apiClient: ApiClient
        get() = ApiClient.shared ?: throw ApiErrorException(ApiError.SETUP_ERROR, "ApiClient.shared does not exist")

    fun retrieveStreamProfiles(ct: CancellationToken?): Task<List<StreamProfile>> =
            Task.callInBackground({ apiClient.retrieveStreamProfiles(ct) }, ct)

    fun retrieveStreamProfiles(deviceId: String, videoSourceId: Int, ct: CancellationToken?): Task<List<StreamProfile>> =
            Task.callInBackground({ apiClient.retrieveStreamProfiles(deviceId, videoSourceId, ct) }, ct)
}
