/*
 * Shows and cancels the chat notification. Showing and cancelling both use id 921, so a new push
 * replaces the previous notification instead of stacking, and cancelNotification removes it.
 * Tapping it opens SyneVikChatActivity with REQUEST_NAME set to true.
 */
package com.synevik.library.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.synevik.library.R;
import com.synevik.library.ui.SyneVikChatActivity;

public class NotificationHelper {

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(921);
    }

    /**
     * Both string resources are resolved with the given context before the notification is built.
     */
    public static void showResourceNotification(Context context, int titleId, int textId) {
        showNotification(context, context.getString(titleId), context.getString(textId));
    }

    public static void showNotification(Context context, String title, String text) {


        Intent resultIntent = new Intent(context, SyneVikChatActivity.class);
        resultIntent.putExtra("REQUEST_NAME", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updating its extras in place.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create Notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.admin_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true) // Removes the notification once it is tapped
                .setDefaults(Notification.DEFAULT_ALL);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // Must match the id passed to cancel in cancelNotification.
        int notificationId = 921;
        notificationManager.notify(notificationId,
                notificationBuilder.build());
    }
}
