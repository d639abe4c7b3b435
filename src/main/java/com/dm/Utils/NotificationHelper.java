/*
 * Posts notifications for the app. newBuilder prepares a builder that services pass to
 * startForeground, and notifySettings posts a tappable notice that opens a system settings screen.
 */
package com.dm.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dm.fft.R;

public class NotificationHelper {

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * A notification builder on its own channel from API 26, with the app's icon and name and the
     * given text.
     */
    public static Notification.Builder newBuilder(Context context, String channelId, String channelName, int importance, String text) {
        Notification.Builder builder;
        // Notification channels exist only from API 26, so older devices get a builder without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists adds no second channel, so repeated calls
            // with the same id are harmless.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text);
    }

    /**
     * Shows the message; a tap on it opens the settings screen of settingsAction.
     */
    public void notifySettings(String message, String settingsAction) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent carries only the settings action, for example a location settings action, so
        // the system picks the screen.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(settingsAction), PendingIntent.FLAG_UPDATE_CURRENT);
        // Id 1 means each new settings notice replaces the previous one. RecordingService also
        // passes id 1 to startForeground, so both notifications share that slot. Auto-cancel
        // removes the notice when it is tapped.
        manager.notify(1, newBuilder(context, "settings", "Settings", NotificationManager.IMPORTANCE_HIGH, message)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build());
    }
}
