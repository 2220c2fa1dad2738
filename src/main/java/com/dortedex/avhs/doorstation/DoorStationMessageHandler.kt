/*
 * Turns an incoming FCM door station message into a call-state change and, where needed, a user
 * notification. The flow is: parse the message, check that it names the active account, get a
 * resource (a fetched one for `INITIATED`, a dummy for the other events), then pass it to
 * `handleEvent`. `handleEvent` adds a microphone warning when needed, sends the mapped event to
 * the shared `DoorStationCallManager`, and shows notifications. Each step hands its result on
 * through callbacks, so handling can finish after `handleRemoteMessage` returns. All failures go
 * through `logError`.
 */
package com.dortedex.avhs.doorstation

import android.Manifest
import android.content.Context

import com.dortedex.avhs.R
import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.data.Account
import com.dortedex.avhs.doorstation.DoorStationNotificationMessage.Event
import com.dortedex.avhs.helpers.PermissionHelper
import com.dortedex.avhs.notifications.GuardianNotificationChannel
import com.dortedex.avhs.notifications.NotificationType
import com.dortedex.avhs.notifications.remote.FcmMessage
import com.dortedex.avhs.storage.SessionPrefsHelper
import com.dortedex.lib.doorstation.DoorStationCallEvent
import com.dortedex.lib.doorstation.DoorStationCallManager
import com.dortedex.lib.doorstation.DoorStationCallWarning
import com.dortedex.lib.doorstation.DoorStationCallWarningType
import com.dortedex.lib.doorstation.DoorStationResource
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.NotificationHelper

import java.util.Locale

object DoorStationMessageHandler {
    /**
     * A single shared call manager is used both to check for an existing call and to change call
     * state.
     */
    private val doorStationCallManager = DoorStationCallManager.getInstance()

    fun handleRemoteMessage(context: Context, message: FcmMessage) {
        val validatedMessage = DoorStationNotificationMessage.from(message)
        // A null result from parsing means required data was missing, and nothing further is done.
        if (validatedMessage == null) {
            logError("Door station message missing data", DoorStationNotificationError.MISSING_DATA)
            return
        }

        // This one error callback serves both account validation and resource fetching, so every
        // failure is logged the same way.
        val errorCallback = { errorMessage: String, doorStationNotificationError: DoorStationNotificationError ->
            logError("Door station remote message validation failed with error: $errorMessage", doorStationNotificationError)
        }

        // Check if the account referenced in the message corresponds to the user's account.
        validateContent(
                validatedMessage,
                { account ->
                    // Fetch the resources to create a door station resource.
                    getDoorStationResource(
                            validatedMessage, account,
                            { doorStationResource ->
                                handleEvent(context, validatedMessage, doorStationResource)
                            },
                            errorCallback
                    )
                },
                errorCallback
        )
    }

    internal fun handleEvent(context: Context, validatedMessage: DoorStationNotificationMessage, doorStationResource: DoorStationResource) {
        // Check if we have the necessary permissions for a door station call.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            AxisLog.d("App does not have permissions to record audio...")

            val callWarning = DoorStationCallWarning(
                    DoorStationCallWarningType.NO_MIC_PERMISSION,
                    context.getString(R.string.door_station_warning_title),
                    context.getString(R.string.door_station_warning_no_mic_permission)
            )

            // The missing permission does not stop the call; it only attaches a warning to the
            // resource passed to the call manager.
            doorStationResource.warning = callWarning
        }

        // Convert the message received to a door station call event.
        val doorStationCallEvent = when (validatedMessage.event) {
            // This `when` is exhaustive over the three message events, so adding an event requires
            // a new branch here and in the block below.
            DoorStationNotificationMessage.Event.INITIATED -> DoorStationCallEvent.INITIATED_BY_REMOTE
            DoorStationNotificationMessage.Event.ACCEPTED -> DoorStationCallEvent.ACCEPTED_BY_REMOTE
            DoorStationNotificationMessage.Event.NO_ANSWER -> DoorStationCallEvent.NO_ANSWER_BY_REMOTE
        }

        // Send the event to the door station call manager.
        val eventAccepted = doorStationCallManager.changeCallState(context, doorStationResource, doorStationCallEvent)

        when (validatedMessage.event) {
            DoorStationNotificationMessage.Event.INITIATED -> {
                // A rejected `INITIATED` event changes nothing here; it is only not logged as
                // started.
                if (eventAccepted)
                    AxisLog.d("Door station call started")
            }

            DoorStationNotificationMessage.Event.ACCEPTED -> {
                if (eventAccepted) {
                    AxisLog.d("Call answered by another, notifying user")
                    // The "call taken" notification is shown only when the manager accepted the
                    // event.
                    showNotification(context, validatedMessage, R.string.app_notification_door_station_call_taken_title)
                }
            }

            DoorStationNotificationMessage.Event.NO_ANSWER -> {
                // Show a Notification based on an incoming missed call message.
                AxisLog.d("Missed door station call, notifying user")
                // Unlike the other branches, the missed-call notification is shown whatever
                // `eventAccepted` is.
                showNotification(context, validatedMessage, R.string.app_notification_door_station_missed_call_title)
            }
        }
        // Success is recorded for every handled event, including ones the call manager rejected.
        AnalyticsAPI.logNotificationSuccess(NotificationType.DOOR_STATION)
    }

    internal fun getDoorStationResource(validatedMessage: DoorStationNotificationMessage, account: Account, successCallback: (DoorStationResource) -> Unit, errorCallback: (String, DoorStationNotificationError) -> Unit) {
        when (validatedMessage.event) {
            DoorStationNotificationMessage.Event.INITIATED -> {
                // If a call already exists, neither callback runs, so `handleEvent` never runs and
                // nothing is logged for this message.
                if (!doorStationCallManager.hasCall()) {
                    createDoorStationResource(validatedMessage, account, successCallback, errorCallback)
                }
            }
            // Neither event needs network data, so the dummy resource carries only the device id
            // and video source id.
            Event.ACCEPTED, Event.NO_ANSWER -> {
                // Create a dummy door station resource.
                // Only used for eventually add it to a notification.
                successCallback(DummyDoorStationResource(validatedMessage.deviceId, validatedMessage.videoSourceId))
            }
        }
    }

    private fun createDoorStationResource(validatedMessage: DoorStationNotificationMessage, account: Account, successCallback: (DoorStationResource) -> Unit, errorCallback: (String, DoorStationNotificationError) -> Unit) {
        // A new data client is made for each fetch.
        val doorStationDataClient = DoorStationDataClient()
        doorStationDataClient.getDoorStationResource(account, validatedMessage.deviceId, validatedMessage.videoSourceId) {
            // A null resource from the data client becomes a `FETCH_FAILED` error.
            if (it != null)
                successCallback(it)
            else
                errorCallback("Resources for door station call could not be fetched", DoorStationNotificationError.FETCH_FAILED)
        }
    }

    private fun validateContent(validatedMessage: DoorStationNotificationMessage, successCallback: (Account) -> Unit, errorCallback: (String, DoorStationNotificationError) -> Unit) {
        // Check if the hash contains a notification which was intended for this account.
        val account = Account(validatedMessage.provider, validatedMessage.user, "")

        val sessionPrefsHelper = SessionPrefsHelper.getInstance()
        val activeAccount = sessionPrefsHelper.activeAccount

        // Checked before the equality test, because in this case the two accounts differ yet the
        // message must still be accepted.
        if (lofflerOverride(account, activeAccount)) {
            // Accepted for the active account although the provider addresses differ.
            successCallback(activeAccount)
            return
        }

        // Equality here is whatever `Account.equals` compares between the message-built account
        // and the stored one.
        if (account != activeAccount) {
            errorCallback("Not an active account", DoorStationNotificationError.NOT_ACTIVE_ACCOUNT)
            return
        }

        // The stored active account is passed on rather than the message-built one, because the
        // later login reads the password from it.
        successCallback(activeAccount)
    }

    private fun showNotification(context: Context, validatedMessage: DoorStationNotificationMessage, titleResourceId: Int) {
        // `toInt` keeps only the low 32 bits of the millisecond time, so the id can be negative.
        // Notifications shown in different milliseconds get different ids and do not replace each
        // other.
        val notificationId: Int = System.currentTimeMillis().toInt()
        // The title resource is formatted with the name from the message as its argument.
        val title: String = context.getString(titleResourceId, validatedMessage.name)
        val notificationHelper = NotificationHelper()
        notificationHelper.showNotification(context, R.drawable.ic_door_station_notification_small, title, "", notificationId, GuardianNotificationChannel.DOOR_STATION.id)
    }

    /**
     * Every failure is both logged as a warning and reported to analytics with its error kind.
     */
    internal fun logError(message: String, error: DoorStationNotificationError) {
        AxisLog.w(message)
        AnalyticsAPI.logDoorStationNotificationFailed(error)
    }

    // True when the active account is on one provider and the message names the same user on a second, fixed provider.
    private fun lofflerOverride(receivedAccount: Account, activeAccount: Account): Boolean {
        // Only the active provider is lowercased; the received account must match the fixed second
        // provider through `Account` equality, with the active user's username.
        return (activeAccount.providerAddress?.toLowerCase(Locale.US) == "video.partner-a.example" && receivedAccount == Account("video.partner-b.example", activeAccount.username, ""))
    }
}
