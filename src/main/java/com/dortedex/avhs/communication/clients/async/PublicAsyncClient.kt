/*
 * Sends a password reset for a username and email to the given provider in a background task. The
 * shared client plays no part in it.
 */
package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.ApiClient

/**
 * Calls that need no session, so each builds its own [ApiClient] for the given provider.
 */
class PublicAsyncClient {
    fun resetPassword(providerAddress: String, username: String, email: String, ct: CancellationToken?): Task<Void> =
            Task.callInBackground<Void>({ ApiClient(providerAddress).resetPassword(username, email, ct); null }, ct)
}
