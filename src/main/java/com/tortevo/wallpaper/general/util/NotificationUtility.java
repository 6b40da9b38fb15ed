/*
 * Posts and removes one app notification through the system NotificationManager, using the
 * app-wide context from ApplicationContext. Both methods use NOTIFICATION_ID, so each new send
 * replaces the one showing and cancel removes it.
 */
package com.tortevo.wallpaper.general.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.R;
import com.tortevo.wallpaper.activity.LibraryActivity;

public class NotificationUtility {
    /**
     * Never assigned in this class, so it keeps its default of 0.
     */
    private static int NOTIFICATION_ID;

    public static void sendNotification(String title, String msg) {
        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager)
                ApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens LibraryActivity.
        PendingIntent contentIntent =
                PendingIntent.getActivity(ApplicationContext.getContext(), 0, new Intent(ApplicationContext.getContext(),
                        LibraryActivity.class),
                        Intent.FLAG_ACTIVITY_NEW_TASK);

        // The collapsed view shows msg as content text, the expanded view shows all of it through
        // BigTextStyle, and auto-cancel dismisses it when tapped.
        Notification.Builder mBuilder =
                new Notification.Builder(ApplicationContext.getContext())
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.app_icon)
                        .setStyle(new Notification.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Cancels the notification posted by sendNotification.
     */
    public static void cancel() {
        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager)
                ApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

}
