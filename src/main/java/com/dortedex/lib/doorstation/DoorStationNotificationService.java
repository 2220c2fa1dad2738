/*
 * Foreground service that shows the incoming-call notification on API 26 and later, with a
 * full-screen intent and ignore and go-to-app actions. The static start and stop methods decide
 * under IS_RUNNING_LOCK whether to send an intent, so each stop pairs with at most one earlier
 * launch. Both methods send an intent with an action, and onStartCommand dispatches on it.
 * ACTION_LAUNCH builds the channel and notification and calls startForeground. ACTION_STOP removes
 * the notification and stops the service. When the app is background-restricted on API 28 and
 * later, the call is failed through the manager instead.
 */
package com.dortedex.lib.doorstation;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dortedex.lib.log.AxisLog;

import java.util.Random;

public class DoorStationNotificationService extends Service {

    private static final String ACTION_LAUNCH = "action_launch_service";
    private static final String ACTION_STOP = "action_stop_service";
    private static final String INTENT_EXTRA_DOOR_STATION_NAME = "door_station_name";

    /**
     * A static flag shared by all start and stop calls in the process. It tracks what was decided,
     * not whether the service is actually alive.
     */
    private static boolean isRunning;
    private static final Object IS_RUNNING_LOCK = new Object();

    public static void start(Context context, DoorStationResource resource) {
        // Below API 26 this does nothing, because the manager opens the call activity there
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // A restricted app fails the current call with a reason and returns before isRunning is
        // touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .isBackgroundRestricted()) {
            AxisLog.w("Door station call ignored due to background execution restrictions");
            DoorStationCallManager.getInstance().failCall("no_background_permission");
            return;
        }

        // Get an exclusive decision on whether the service should be started or not
        boolean shouldStart;
        // Reading and setting the flag in one locked step means two concurrent start calls send
        // only one launch intent.
        synchronized (IS_RUNNING_LOCK) {
            shouldStart = !isRunning;
            if (shouldStart) {
                isRunning = true;
            }
        }

        if (!shouldStart) {
            AxisLog.d("Tried to launch foreground service when already running");
            return;
        }

        // Only the door station name is passed to the service, as an intent extra.
        Intent launchIntent = new Intent(context, DoorStationNotificationService.class);
        launchIntent.putExtra(
                INTENT_EXTRA_DOOR_STATION_NAME,
                resource.getStreamViewResource().getStreamInfo().getName());
        launchIntent.setAction(ACTION_LAUNCH);

        // startForegroundService requires the service to call startForeground within a short time
        // limit, which the ACTION_LAUNCH path does.
        context.startForegroundService(launchIntent);
    }

    public static void stop(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Get an exclusive decision on whether the service should be stopped or not
        boolean shouldStop;
        synchronized (IS_RUNNING_LOCK) {
            shouldStop = isRunning;
            if (shouldStop) {
                isRunning = false;
            }
        }

        if (!shouldStop) {
            AxisLog.d("Tried to stop foreground service when not running");
            return;
        }

        Intent stopIntent = new Intent(context, DoorStationNotificationService.class);
        stopIntent.setAction(ACTION_STOP);

        // The stop request also goes through startForegroundService, and the service handles
        // ACTION_STOP by calling stopForeground and stopSelf.
        context.startForegroundService(stopIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Bindings not supported
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is logged and otherwise ignored.
        if (intent == null) {
            AxisLog.e("Failed to start DoorStationCallLauncher");
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        // A null or unknown action does nothing.
        if (action != null) {
            switch (action) {
                case ACTION_LAUNCH:
                    AxisLog.d("Launching door station notification service");
                    launchRingingNotification(intent.getStringExtra(INTENT_EXTRA_DOOR_STATION_NAME));
                    break;
                case ACTION_STOP:
                    AxisLog.d("Stopping door station notification service");
                    stopForegroundService();
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void launchRingingNotification(String doorStationName) {
        // Request codes 0 and 1 keep the two activity PendingIntents separate even if their
        // Intents compare equal. The first serves as the full-screen intent and the second backs
        // the go-to-app action.
        PendingIntent incomingCallIntent = DoorStationCallActivity.getNotificationIntent(
                this, 0, false);
        PendingIntent incomingCallForResultIntent = DoorStationCallActivity.getNotificationIntent(
                this,
                1,
                true);
        NotificationCompat.Action goToAxisNotificationAction = new NotificationCompat.Action(
                0,
                getString(R.string.door_station_notification_action_go_to_app),
                incomingCallForResultIntent
        );

        // The ignore action broadcasts the cancel action to DoorStationActionReceiver through an
        // immutable PendingIntent.
        Intent ignoreIntent = new Intent(this, DoorStationActionReceiver.class);
        ignoreIntent.setAction("com.dortedex.lib.doorstation.action.CANCEL_DOOR_STATION_NOTIFICATION");
        PendingIntent ignoreNotificationIntent = PendingIntent.getBroadcast(this, 0, ignoreIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action ignoreCallAction = new NotificationCompat.Action(
                0,
                getString(R.string.door_station_notification_action_ignore),
                ignoreNotificationIntent
        );

        RingtoneRetriever ringtoneRetriever = new RingtoneRetriever(this);
        // On API 26 and later, sound comes from the notification channel rather than the builder,
        // so the channel is set up with the ringtone URI before the notification is posted.
        DoorStationCallChannel.create(this, ringtoneRetriever.retrieveRingtoneUri());

        // setTimeoutAfter uses the manager's ringing timeout, so the notification dismisses itself
        // after the same time as the ringing timer, 80 seconds by default.
        Notification notification = new NotificationCompat.Builder(this, "door_station_call_channel_id")
                .setContentTitle(DoorStationCallChannel.NAME)
                .setSmallIcon(R.drawable.ic_phone)
                .setContentText(doorStationName)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setAutoCancel(true)
                .setOngoing(true)
                .setFullScreenIntent(incomingCallIntent, true)
                .addAction(ignoreCallAction)
                .addAction(goToAxisNotificationAction)
                .setTimeoutAfter(DoorStationCallManager.getInstance().getRingingTimeout())
                .build();

        // The id is a random int seeded from the clock. It is not stored, because
        // stopForeground(true) removes the notification without it.
        int notificationId = new Random(System.currentTimeMillis()).nextInt();
        startForeground(notificationId, notification);
    }

    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }
}
