/*
 * Builds the data for an expanded-text notification on the general notification channel. One
 * content string becomes the collapsed text, the big text and the summary, and one title becomes
 * both titles. Priority is default while the channel importance is high.
 */
package com.rallalin.clspsm.model;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

public class BigTextNotification extends NotificationData {
    private String mBigText;
    private String mBigContentTitle;
    private String mSummaryText;

    /**
     * Takes content before title, the reverse of BigPictureNotification's constructor; both are
     * Strings, so swapped arguments still compile.
     */
    public BigTextNotification(String content, String title) {
        mContentTitle = title;
        mContentText = content;
        mPriority = NotificationCompat.PRIORITY_DEFAULT;
        mBigContentTitle = title;
        mBigText = content;
        mSummaryText = content;

        mChannelId = "channel_notification";
        mChannelName = "Notification and Approve";
        mChannelDescription = "Notification for redeem points, earning point, voucher, Information Update and Approve Transaction";
        mChannelImportance = NotificationManager.IMPORTANCE_HIGH;
        mChannelEnableVibrate = true;
        mChannelLockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE;
    }

    public String getBigContentTitle() {
        return mBigContentTitle;
    }

    public String getBigText() {
        return mBigText;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    @Override
    public String toString() {
        // Joins title and text with no separator between them.
        return  getBigContentTitle() + getBigText();
    }
}
