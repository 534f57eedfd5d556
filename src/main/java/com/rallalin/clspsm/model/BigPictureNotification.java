/*
 * Builds the data for a high-priority, big-picture style notification on the deals channel from a
 * title, a body and a start and end date. The constructor fills the inherited NotificationData
 * fields and reuses the title as the expanded title. It turns the two dates into a summary line
 * and assigns the channel settings, and the getters only return what the constructor set.
 */
package com.rallalin.clspsm.model;

import android.app.NotificationManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BigPictureNotification extends NotificationData {
    private String mBigContentTitle;
    private int mBigImage;
    private String mSummaryText;

    public BigPictureNotification(String title, String content, String dateStart, String dateEnd) {
        mContentTitle = title;
        mContentText = content;
        mPriority = NotificationCompat.PRIORITY_HIGH;
        mBigContentTitle = title;
        // Both inputs must match yyyy-MM-dd; the summary rewrites each as dd / MM / yyyy and joins
        // them with " s/d ".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = format.parse(dateStart);
            endDate = format.parse(dateEnd);
            SimpleDateFormat formatInd = new SimpleDateFormat("dd / MM / yyyy");
            mSummaryText = formatInd.format(startDate) +" s/d "+ formatInd.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "exception", e);
        }

        mChannelId = "channel_deals_1";
        mChannelName = "deals";
        mChannelDescription = "deals description";
        mChannelImportance = NotificationManager.IMPORTANCE_HIGH;
        mChannelEnableVibrate = true;
        mChannelLockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE;
    }

    public int getBigImage() {
        return mBigImage;
    }

    public String getBigContentTitle() {
        return mBigContentTitle;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    @Override
    public String toString() {
        return getContentTitle() +" - "+ getContentText();
    }
}
