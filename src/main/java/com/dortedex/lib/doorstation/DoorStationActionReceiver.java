/*
 * Broadcast receiver for the notification's ignore action. Any other action is ignored silently,
 * and a matching one declines the call through the call manager's singleton.
 */
package com.dortedex.lib.doorstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.lib.log.AxisLog;

/**
 * Handles the "ignore" action of the ringing notification by declining the call.
 */
public class DoorStationActionReceiver extends BroadcastReceiver {
    static final String ACTION_CANCEL_DOOR_STATION_NOTIFICATION =
            "com.dortedex.lib.doorstation.action.CANCEL_DOOR_STATION_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left, so an intent without an action is simply skipped.
        if (ACTION_CANCEL_DOOR_STATION_NOTIFICATION.equals(intent.getAction())) {
            AxisLog.i("Door station call ignored from notification");
            DoorStationCallManager.getInstance().declineCall();
        }
    }
}
