/*
 * Fetches a door station resource for one device and video source by first logging in with the
 * account's provider address, username and password. Only when login succeeds does Bolts'
 * `onSuccessTask` run a `ResourceLookupContinuation`, which receives this client, the device id,
 * the video source id, a fresh cancellation token and the caller's callback. The device and stream
 * profile clients are internal so that continuation can reach them through this client.
 */
package com.dortedex.avhs.doorstation

import bolts.CancellationToken
import bolts.CancellationTokenSource

import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient
import com.dortedex.avhs.communication.clients.async.StreamProfileAsyncClient
import com.dortedex.avhs.data.Account
import com.dortedex.avhs.login.LoginHelper

class DoorStationDataClient {
    private val loginHelper: LoginHelper = LoginHelper()
    @Suppress("MemberVisibilityCanBePrivate")
    internal val deviceAsyncClient: DeviceAsyncClient = DeviceAsyncClient()
    @Suppress("MemberVisibilityCanBePrivate")
    internal val streamProfileAsyncClient: StreamProfileAsyncClient = StreamProfileAsyncClient()

    fun getDoorStationResource(account: Account, deviceId: String, videoSourceId: Int, callback: (resource: GuardianDoorStationResource?) -> Unit) {
        // A new token source is made on every call, so separate lookups never share a cancellation
        // token.
        val cancellationToken: CancellationToken = CancellationTokenSource().token
        loginHelper
                .performLoginProcedureAsync(account.providerAddress, account.username, account.password)
                .onSuccessTask(ResourceLookupContinuation(this, deviceId, cancellationToken, videoSourceId, callback))
    }
}
