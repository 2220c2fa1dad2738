package com.dortedex.avhs.notifications.remote

import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.analytics.AnalyticsIdentifier
import com.dortedex.avhs.doorstation.DoorStationMessageHandler
import com.dortedex.avhs.helpers.SettingsPrefsHelper
import com.dortedex.avhs.notifications.NotificationType
import com.dortedex.lib.log.AxisLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * This class is used together with the Firebase Cloud Messaging (FCM) service to receive and handle push notifications.
 *
 * @see DoorStationMessageHandler
 */
class FcmService : FirebaseMessagingService() {
    /**
     * Called when a message is received from the FCM service.
     * The message will contain a data payload that we can use in this application.
     * Handle those messages as needed and extract the appropriate data from it.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        AxisLog.i("An FCM message was received")
        // Only the data map is used; any notification part of the message is not read here.
        handleMessage(message.data)
    }

    /** Called when the FCM service generates a new token */
    override fun onNewToken(token: String) {
        AxisLog.d("New FCM token received")
        // The token is stored so it can be matched when its channel is deleted on logout, and is
        // registered on the server at once.
        SettingsPrefsHelper.instance.fcmToken = token
        FcmTokenRegistrar.registerToken()
    }

    private fun handleMessage(data: Map<String, String?>) {
        AxisLog.d("Data from FCM message: $data")
        val message = FcmParser.parseData(data)
        if (message != null) {
            // Every parsed payload goes to the door station handler, whatever its type field says.
            DoorStationMessageHandler.handleRemoteMessage(this, message)
        } else {
            AxisLog.w("Could not handle incoming notification as a Guardian push notification")
            // Unparseable messages are reported with an UNKNOWN type, because no type could be
            // read from them.
            AnalyticsAPI.logNotificationFailed(NotificationType.UNKNOWN, ParsingError())
        }
    }

    private class ParsingError : AnalyticsIdentifier {
        override fun analyticsIdentifier(): String = "parsing_failed"
    }
}
