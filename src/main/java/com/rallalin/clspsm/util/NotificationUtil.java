package com.rallalin.clspsm.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.rallalin.clspsm.model.NotificationData;

/**
 * Notification channels built from NotificationData.
 */
public class NotificationUtil {

    /**
     * Creates (or updates) the channel the data names and returns its id. Before Android 8.0
     * there are no channels and only the id is returned.
     */
    public static String createNotificationChannel(Context context, NotificationData data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(data.getChannelId(),
                    data.getChannelName(), data.getChannelImportance());
            channel.setDescription(data.getChannelDescription());
            channel.enableVibration(data.isChannelEnableVibrate());
            channel.setLockscreenVisibility(data.getChannelLockscreenVisibility());
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        return data.getChannelId();
    }
}
