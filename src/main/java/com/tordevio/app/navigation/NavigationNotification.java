/*
 * Builds and updates the ongoing guidance notification. NavigationService also uses build for its
 * foreground notification, and both use NOTIFICATION_ID, so showNotification replaces that
 * notification's text with the next road name and cancel removes it.
 */
package com.tordevio.app.navigation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.here.android.mpa.routing.Maneuver;
import com.tordevio.app.R;

/**
 * The guidance notification: the next maneuver and its road, opening the navigation screen.
 */
public class NavigationNotification {
    public static final String CHANNEL_ID = "Navigation Notifications Channel";
    public static final int NOTIFICATION_ID = 4101;

    public static void showNotification(Context context, Maneuver maneuver) {
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, build(context,
                NavigationUtil.getNextRoadName(maneuver)));
    }

    public static void cancel(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    static android.app.Notification build(Context context, String text) {
        Intent intent = new Intent(context, NavigationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Updates under the same id change the text without sounding or vibrating again, and the
        // ongoing flag keeps users from swiping it away.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.navigation_channel_name))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
