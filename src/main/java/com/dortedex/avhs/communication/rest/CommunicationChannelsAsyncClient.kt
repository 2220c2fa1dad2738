/*
 * Wraps ApiClient's blocking channel calls in Bolts tasks that run in the background. Each call
 * reads ApiClient.shared inside the task, so a missing client becomes the task's ApiErrorException
 * rather than a throw at the call site.
 */
package com.dortedex.avhs.communication.rest

import bolts.Task

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.data.CommunicationChannel

class CommunicationChannelsAsyncClient {

    private val apiClient: ApiClient
        get() = ApiClient.shared ?: throw ApiErrorException(
            ApiError.SETUP_ERROR,
            "ApiClient.shared does not exist"
        )

    fun createCommunicationChannel(token: String): Task<Void> {
        return Task.callInBackground {
            apiClient.createCommunicationChannel(token)
            // The result is discarded and null is returned, since Task<Void> carries no value.
            null
        }
    }

    fun deleteCommunicationChannel(channelId: String): Task<Void> {
        return Task.callInBackground {
            apiClient.deleteCommunicationChannel(channelId)
        }
    }

    fun listCommunicationChannels(token: String? = null): Task<List<CommunicationChannel>> {
        return Task.callInBackground {
            apiClient.listCommunicationChannels(token)
        }
    }
}
