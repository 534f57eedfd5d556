/*
 * Abstract holder of the values NotificationUtil.createNotificationChannel reads to build a
 * channel, plus the title, text and priority of the notification itself. The fields are protected
 * and have getters only, so each subclass must set them itself. An unset int reads as 0 and an
 * unset string as null, and these are passed on as they are.
 */
package com.rallalin.clspsm.model;

/**
 * Content and channel settings of one system notification; the subclasses fill the fields.
 */
public abstract class NotificationData {
    protected String mContentTitle;
    protected String mContentText;
    protected int mPriority;

    protected String mChannelId;
    protected String mChannelName;
    protected String mChannelDescription;
    /**
     * Passed as the importance argument of the NotificationChannel constructor.
     */
    protected int mChannelImportance;
    protected boolean mChannelEnableVibrate;
    /**
     * Given to setLockscreenVisibility on the channel when running on Android 8.0 or later.
     */
    protected int mChannelLockscreenVisibility;

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentText() {
        return mContentText;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelDescription() {
        return mChannelDescription;
    }

    public int getChannelImportance() {
        return mChannelImportance;
    }

    public boolean isChannelEnableVibrate() {
        return mChannelEnableVibrate;
    }

    public int getChannelLockscreenVisibility() {
        return mChannelLockscreenVisibility;
    }
}
