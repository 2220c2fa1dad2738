/*
 * Both public methods build an Intent and pass it to notify. notify builds a notification that is
 * cancelled when tapped, on the given channel id, and posts it under the given id. Posting again
 * with the same id replaces the earlier notification. The id is also the PendingIntent request
 * code, so each id keeps its own tap action.
 */
package com.dortedex.lib.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Posts simple notifications on an existing channel; a tap opens the app, or for the gallery
 * notification the given media.
 */
public class NotificationHelper {

    public void showNotification(Context context, int icon, String title, String text, int id, String channelId) {
        // Returns null when the package has no launcher activity; the notification is then posted
        // without a tap action.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notify(context, launchIntent, icon, title, text, id, channelId);
    }

    public void showGalleryNotification(Context context, Uri uri, int icon, String title, String text,
            String intentAction, int id, String channelId) {
        Intent intent = new Intent(intentAction);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        // The read grant lets the opened app read the content URI. NEW_TASK is needed because the
        // activity is started from outside any activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        notify(context, intent, icon, title, text, id, channelId);
    }

    private void notify(Context context, Intent intent, int icon, String title, String text, int id, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (intent != null) {
            // FLAG_UPDATE_CURRENT replaces the intent data of an existing PendingIntent with the
            // same request code. FLAG_IMMUTABLE stops the receiving side from altering the intent.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
