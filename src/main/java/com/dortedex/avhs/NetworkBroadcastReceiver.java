/*
 * Sets a shared network-changed flag on every broadcast it gets, whatever the intent holds. The
 * settings helper keeps the flag until something reads it.
 */
package com.dortedex.avhs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.avhs.helpers.SettingsPrefsHelper;

/**
 * Marks a connectivity change, so the next stream request renews the client IP before choosing a
 * direct connection.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsPrefsHelper.Companion.getInstance().setNetworkChanged(true);
    }
}
