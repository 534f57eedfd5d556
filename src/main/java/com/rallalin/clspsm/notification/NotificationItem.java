/*
 * Wraps one News entry as a notification row; the adapter shows its description, and getType
 * returns TYPE_NOTIFICATION.
 */
package com.rallalin.clspsm.notification;

import com.rallalin.clspsm.model.News;

public class NotificationItem extends ListItemNotification {
    private News news;

    public News getNews() {
        return news;
    }

    public NotificationItem(News news) {
        this.news = news;
    }

    @Override
    public int getType() {
        return TYPE_NOTIFICATION;
    }
}
