package com.dortedex.lib.doorstation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.ContextProvider;

/**
 * Class to initialize and hold the notification channel used for incoming door station calls.
 */
class DoorStationCallChannel {

    static final String CHANNEL_ID = "door_station_call_channel_id";
    static final String NAME;

    /**
     * One entry per second of ringing timeout plus one.
     */
    private static final long[] VIBRATION_PATTERN;
    private static final String DESCRIPTION = ContextProvider.context.getString(R.string.door_station_notification_channel_description);

    // The vibration pattern is sized from the ringing timeout, one entry per second.
    static {
        // Example: a 30000 ms timeout gives 30 seconds and a 31-entry array.
        final int ringingTimeoutSeconds = DoorStationCallManager.getInstance().getRingingTimeout() / 1000;
        // Index 0 is the initial delay; the last entry keeps its default of 0.
        VIBRATION_PATTERN = new long[ringingTimeoutSeconds + 1];
        VIBRATION_PATTERN[0] = 0;
        // Each following entry alternates vibrate and pause times of one second.
        for (int i = 1; i < ringingTimeoutSeconds; i++) {
            VIBRATION_PATTERN[i] = 1000;
        }
        NAME = ContextProvider.context.getString(R.string.door_station_notification_channel_name);
    }

    static void create(Context context, Uri alarmSound) {
        // Channel is only supported on API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            if (notificationManager == null) {
                AxisLog.e("Could not get notification manager, door station call notifications not registered");
                return;
            }

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(DESCRIPTION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();

            // Do not display a notification badge
            notificationChannel.setShowBadge(false);

            // Vibrate while the door station is ringing.
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(VIBRATION_PATTERN);

            // Use the given sound for the notification
            notificationChannel.setSound(alarmSound, audioAttributes);

            // Show the notification on the lock screen
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Channel settings are fixed once created; later calls with other settings do not
            // change an existing channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
