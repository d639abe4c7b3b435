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
     * Shows the message; a tap on it opens the settings screen of settingsAction.
     */
    public void notifySettings(String message, String settingsAction) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("settings", "Settings", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "settings");
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(settingsAction), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true);
        manager.notify(1, builder.build());
    }
}
