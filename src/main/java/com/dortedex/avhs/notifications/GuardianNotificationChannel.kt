/*
 * Registers one Android notification channel per enum constant, using its id and its string
 * resources for the name and description. createNotificationChannels does nothing below API 26
 * (O), where channels do not exist. On newer versions it creates each channel at default
 * importance.
 */
package com.dortedex.avhs.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dortedex.avhs.R

enum class GuardianNotificationChannel(
    val id: String,
    val titleRes: Int,
    val descriptionRes: Int
) {
    GALLERY(
        "notification_channel_gallery",
        R.string.app_notification_gallery_title,
        R.string.app_notification_gallery_description
    ),
    DOOR_STATION(
        "notification_channel_door_station",
        R.string.app_notification_door_station_title,
        R.string.app_notification_door_station_description
    );

    companion object {
        fun createNotificationChannels(context: Context) {
            // Create channels for all types of notifications we support.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one. It only
                // updates that channel's name and description.
                values().forEach {
                    val channel = NotificationChannel(
                        it.id,
                        context.getString(it.titleRes),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply { description = context.getString(it.descriptionRes) }
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.createNotificationChannel(channel)
                }
            }
        }
    }
}
