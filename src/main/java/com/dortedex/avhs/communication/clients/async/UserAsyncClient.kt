package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.data.User

/**
 * Runs the user call of [ApiClient.shared] in the background.
 */
class UserAsyncClient {
    private val apiClient: ApiClient
        get() = ApiClient.shared ?: throw ApiErrorException(ApiError.SETUP_ERROR, "ApiClient.shared does not exist")

    fun retrieveUser(ct: CancellationToken?): Task<User> =
            Task.callInBackground({ apiClient.retrieveUser(ct) }, ct)
}
