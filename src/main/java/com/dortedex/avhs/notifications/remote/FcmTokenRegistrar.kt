package com.dortedex.avhs.notifications.remote

import com.dortedex.avhs.communication.rest.CommunicationChannelsAsyncClient
import com.dortedex.avhs.helpers.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog
import com.google.firebase.iid.FirebaseInstanceId

object FcmTokenRegistrar {
    fun registerToken() {
        // A stored token is registered directly; only when none is stored is Firebase asked for
        // the current one.
        SettingsPrefsHelper.instance.fcmToken?.let {
            registerToken(it)
        } ?: run {
            tryFetchAndRegisterToken()
        }
    }

    /**
     * Tries to fetch the current FCM token used for push notifications.
     * If it succeeds the token will be registered on the server.
     */
    private fun tryFetchAndRegisterToken() {
        val firebaseInstance = FirebaseInstanceId.getInstance()

        firebaseInstance.instanceId.addOnCompleteListener {
            // On failure nothing is registered; the next call to registerToken tries again.
            if (!it.isSuccessful)
                AxisLog.w("Could not get existing FCM token with error: ${it.exception}")
            else
                it.result?.token?.let { registerToken(it) }
        }
    }

    /**
     * Registers the given [token] on the server by sending it in a communications channel.
     */
    private fun registerToken(token: String) {
        // Only the second half of the token is logged. For a 152-character token the index is 76,
        // so the last 76 characters are shown.
        val centerIndex = token.length / 2
        val truncatedToken = token.substring(centerIndex)
        AxisLog.d("Registering token with Guardian: [...]$truncatedToken")

        val client = CommunicationChannelsAsyncClient()
        // Failure is only logged, and there is no retry, so the server may lack this device's
        // channel until the next registration.
        client.createCommunicationChannel(token).continueWith {
            if (it.isFaulted)
                AxisLog.e("Could not register FCM token with error:: ${it.error}")
            else {
                AxisLog.d("FCM token registered")
            }
        }
    }
}
