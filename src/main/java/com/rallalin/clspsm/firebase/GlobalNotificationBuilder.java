/*
 * Keeps one NotificationCompat.Builder in a static field so that different parts of the app can
 * share it. The getter returns null until the setter is called, and each set replaces the previous
 * builder.
 */
package com.rallalin.clspsm.firebase;

import androidx.core.app.NotificationCompat;

public class GlobalNotificationBuilder {
    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder;

    private GlobalNotificationBuilder() {
    }

    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder builder) {
        sGlobalNotificationCompatBuilder = builder;
    }

    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {
        return sGlobalNotificationCompatBuilder;
    }
}
