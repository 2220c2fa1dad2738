/*
 * Signs the user out: deletes this device's push channel on the server, logs out of the API
 * client, then clears the local session. The Bolts chain goes from the stored FCM token to the
 * matching channel id to its deletion, and both continueWith steps run even when an earlier step
 * faulted.
 */
package com.dortedex.avhs.login

import bolts.Task
import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.rest.CommunicationChannelsAsyncClient
import com.dortedex.avhs.data.Account
import com.dortedex.avhs.helpers.SettingsPrefsHelper
import com.dortedex.avhs.storage.AccountsPrefsHelper
import com.dortedex.avhs.storage.SessionPrefsHelper
import kotlin.jvm.JvmStatic

object LogoutHelper {
    @JvmStatic
    fun logout(forgetPassword: Boolean, completion: () -> Unit) {
        val communicationChannelsClient = CommunicationChannelsAsyncClient()
        val token = SettingsPrefsHelper.instance.fcmToken
        // A null token throws here, which faults the task so every onSuccess step below is
        // skipped.
        Task.callInBackground { token ?: throw Exception("No token stored, proceeding to logout") }
            .onSuccessTask {
                val tokenValue = it.result
                communicationChannelsClient.listCommunicationChannels(tokenValue)
            }.onSuccess {
                val channels = it.result
                // If no channel's value equals the token, the id is null.
                channels.firstOrNull { it.value == token }?.id
            }.onSuccessTask {
                val channelId = it.result
                if (channelId != null) {
                    communicationChannelsClient.deleteCommunicationChannel(channelId)
                } else {
                    Task.forResult(null)
                }
            }.continueWith {
                ApiClient.shared?.logout()
            }.continueWith {
                // Runs even if any of the previous steps failed
                logOutFromSession(forgetPassword)
                completion()
            }
    }

    @JvmStatic
    @JvmOverloads
    fun logOutFromSession(forgetPassword: Boolean = true) {
        // Read before clearAsync, then saved again with an empty password when forgetPassword is
        // true.
        val prevAccount = SessionPrefsHelper.getInstance().getActiveAccount()
        SessionPrefsHelper.getInstance().clearAsync()
        if (forgetPassword) {
            AccountsPrefsHelper.getInstance().addUpdateAccount(Account(prevAccount.providerAddress, prevAccount.username, ""))
        }
    }
}
