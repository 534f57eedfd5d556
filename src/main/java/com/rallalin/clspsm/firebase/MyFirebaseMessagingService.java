/*
 * Handles Firebase Cloud Messaging callbacks for the app: a new registration token starts
 * RegistrationIntentService, and each message with a data payload is routed by its MSG_TYPE value.
 * If the process is in the foreground or visible and the second field of the "active" preference
 * is "1", the payload fields are copied into a local broadcast with action "main", and NEWS also
 * posts a notification. Otherwise the fields go into an Intent for MainActivity, DealsActivity or
 * the app's own Notification activity, and one of the generate methods wraps that Intent in a
 * system notification. PROMO messages first try to download their banner through getBitmapfromUrl
 * and fall back to a text-only layout. The background path also raises a launcher badge count,
 * kept as a string under "countBadge" in the "MyPrefsFile" preferences.
 */
package com.rallalin.clspsm.firebase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.MainActivity;
import com.rallalin.clspsm.Notification;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.RegistrationIntentService;
import com.rallalin.clspsm.model.BigPictureNotification;
import com.rallalin.clspsm.model.BigTextNotification;
import com.rallalin.clspsm.promo.DealsActivity;
import com.rallalin.clspsm.util.NotificationUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Firebase creates this service and calls it; the app never calls its callbacks directly.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Number of banner download attempts for a PROMO message in the background path. With 30,
     * attempts 0 to 29 are made, and the text-only fallback is posted only after attempt 29 fails.
     */
    private static int maxCount = 30;
    private int loop = 0;
    Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Called when Firebase issues a new registration token. The Intent carries no extras, so the
     * token value itself is not passed to RegistrationIntentService here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("ContentValues", "New token received");
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);
    }

    /**
     * Firebase calls this off the main thread, which is why the PROMO branch can download images
     * synchronously inside it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ContentValues pesan ", "From: " + remoteMessage.getFrom());
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The stored value is split on ';' and only its second field is read. The default "0;0"
        // gives "0", so on a fresh install every data message takes the notification branch below.
        String active =  prefs.getString("active", "0;0");
        // Both conditions must hold for the in-app broadcast path: isAppRunning must report
        // foreground or visible importance, and the flag must be exactly "1". A visible app with
        // the flag at "0" still gets system notifications.
        if(isAppRunning() && active.split(";")[1].equals("1")){

            // A message with no data payload is ignored here and in the branch below.
            if (remoteMessage.getData().size() > 0) {
                // The broadcast goes through LocalBroadcastManager, so only receivers registered
                // in this process for the action "main" get it. MSG_TYPE is copied first, so every
                // broadcast carries it, even for types none of the branches below match.
                Intent i = new Intent("main");
                i.putExtra("MSG_TYPE",remoteMessage.getData().get("MSG_TYPE"));
                if ((remoteMessage.getData().get("MSG_TYPE")).equals("EARNING")){

                    // EARNING forwards point, merchant, store, trxno and amount; a key missing
                    // from the payload becomes a null extra.
                    i.putExtra("point", remoteMessage.getData().get("point"));
                    i.putExtra("merchant", remoteMessage.getData().get("merchant"));
                    i.putExtra("store", remoteMessage.getData().get("store"));
                    i.putExtra("trxno", remoteMessage.getData().get("trxno"));
                    i.putExtra("amount", remoteMessage.getData().get("amount"));
                }else if ((remoteMessage.getData().get("MSG_TYPE")).equals("AUTHREQ")){

                    // AUTHREQ forwards requestid and docnum in addition to the merchant, store,
                    // amount and point fields.
                    i.putExtra("requestid", remoteMessage.getData().get("requestid"));
                    i.putExtra("merchant", remoteMessage.getData().get("merchant"));
                    i.putExtra("store", remoteMessage.getData().get("store"));
                    i.putExtra("amount", remoteMessage.getData().get("amount"));
                    i.putExtra("point", remoteMessage.getData().get("point"));
                    i.putExtra("docnum", remoteMessage.getData().get("docnum"));
                } else if ((remoteMessage.getData().get("MSG_TYPE")).equals("REDEEM")) {
                    // REDEEM forwards the same five keys as EARNING; receivers tell the two apart
                    // only by MSG_TYPE.
                    i.putExtra("merchant", remoteMessage.getData().get("merchant"));
                    i.putExtra("store", remoteMessage.getData().get("store"));
                    i.putExtra("trxno", remoteMessage.getData().get("trxno"));
                    i.putExtra("amount", remoteMessage.getData().get("amount"));
                    i.putExtra("point", remoteMessage.getData().get("point"));
                } else if ((remoteMessage.getData().get("MSG_TYPE")).equals("PROMO")) {
                    i.putExtra("MSG_TYPE",remoteMessage.getData().get("MSG_TYPE"));
                    // In the foreground, PROMO only forwards the image paths and text; no image is
                    // downloaded and no notification is posted.
                    i.putExtra("imageBannerPath", remoteMessage.getData().get("imageBannerPath"));
                    i.putExtra("imageDetailPath", remoteMessage.getData().get("imageDetailPath"));
                    i.putExtra("title", remoteMessage.getData().get("title"));
                    i.putExtra("description", remoteMessage.getData().get("description"));
                    i.putExtra("startDate", remoteMessage.getData().get("startDate"));
                    i.putExtra("endDate", remoteMessage.getData().get("endDate"));
                } else if ((remoteMessage.getData().get("MSG_TYPE")).equals("NEWS")) {
                        // Notification here is the app's own activity class imported from
                        // com.rallalin.clspsm, not android.app.Notification. NEWS posts a system
                        // notification even while the app is in the foreground.
                        Intent newsIntent = new Intent(this, Notification.class);
                        newsIntent.putExtra("MSG_TYPE",remoteMessage.getData().get("MSG_TYPE"));
                        newsIntent.putExtra("startDate", remoteMessage.getData().get("startDate"));
                        newsIntent.putExtra("endDate", remoteMessage.getData().get("endDate"));
                        newsIntent.putExtra("description", remoteMessage.getData().get("description"));
                        newsIntent.putExtra("title", remoteMessage.getData().get("title"));
                        // NEWS takes its text from "description", not "body". The broadcast below
                        // is still sent, carrying only MSG_TYPE.
                        generateBigTextStyleNotification(remoteMessage.getData().get("description"), remoteMessage.getData().get("title"), newsIntent);
                }else if ((remoteMessage.getData().get("MSG_TYPE")).equals("EXPIRED_POINT")) {
                    // EXPIRED_POINT forwards the point value and its expdate.
                    i.putExtra("point", remoteMessage.getData().get("point"));
                    i.putExtra("expdate", remoteMessage.getData().get("expdate"));
                }

                // Sent for every data message in this branch, including NEWS and types that match
                // no branch.
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            }
        }else if (remoteMessage.getData().size() > 0) {
            // Default target for EARNING, AUTHREQ, REDEEM and EXPIRED_POINT. PROMO and NEWS build
            // their own Intents, and a type that matches no branch posts no notification but still
            // raises the badge below.
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("MSG_TYPE",remoteMessage.getData().get("MSG_TYPE"));
            if ((remoteMessage.getData().get("MSG_TYPE")).equals("EARNING")){

                mainIntent.putExtra("point", remoteMessage.getData().get("point"));
                mainIntent.putExtra("merchant", remoteMessage.getData().get("merchant"));
                mainIntent.putExtra("store", remoteMessage.getData().get("store"));
                mainIntent.putExtra("trxno", remoteMessage.getData().get("trxno"));
                mainIntent.putExtra("amount", remoteMessage.getData().get("amount"));
                // EARNING, AUTHREQ and REDEEM show the payload's "body" and "title"; the same
                // extras reach MainActivity when the notification is tapped.
                generateBigTextStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), mainIntent);

            }else if ((remoteMessage.getData().get("MSG_TYPE")).equals("AUTHREQ")){

                mainIntent.putExtra("requestid", remoteMessage.getData().get("requestid"));
                mainIntent.putExtra("merchant", remoteMessage.getData().get("merchant"));
                mainIntent.putExtra("store", remoteMessage.getData().get("store"));
                mainIntent.putExtra("amount", remoteMessage.getData().get("amount"));
                mainIntent.putExtra("point", remoteMessage.getData().get("point"));
                mainIntent.putExtra("docnum", remoteMessage.getData().get("docnum"));
                generateBigTextStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), mainIntent);

            } else if ((remoteMessage.getData().get("MSG_TYPE")).equals("REDEEM")) {
                mainIntent.putExtra("merchant", remoteMessage.getData().get("merchant"));
                mainIntent.putExtra("store", remoteMessage.getData().get("store"));
                mainIntent.putExtra("trxno", remoteMessage.getData().get("trxno"));
                mainIntent.putExtra("amount", remoteMessage.getData().get("amount"));
                mainIntent.putExtra("point", remoteMessage.getData().get("point"));
                generateBigTextStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), mainIntent);

            } else if ((remoteMessage.getData().get("MSG_TYPE")).equals("PROMO")) {
                // Tapping a PROMO notification opens DealsActivity with the full promo fields as
                // extras.
                Intent dealsIntent = new Intent(this, DealsActivity.class);
                dealsIntent.putExtra("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
                dealsIntent.putExtra("imageBannerPath", remoteMessage.getData().get("imageBannerPath"));
                dealsIntent.putExtra("imageDetailPath", remoteMessage.getData().get("imageDetailPath"));
                dealsIntent.putExtra("title", remoteMessage.getData().get("title"));
                dealsIntent.putExtra("description", remoteMessage.getData().get("description"));
                dealsIntent.putExtra("startDate", remoteMessage.getData().get("startDate"));
                dealsIntent.putExtra("endDate", remoteMessage.getData().get("endDate"));

                // The banner path, not the detail path, is the image shown in the notification.
                String urlImage = remoteMessage.getData().get("imageBannerPath");
                // Retry the banner download; fall back to a text notification after the last attempt
                for (int attempt = 0; attempt < maxCount; attempt++) {
                    // Each attempt opens a new HTTP connection, and nothing waits between
                    // attempts. An unreachable URL can therefore run all maxCount downloads back
                    // to back before the fallback is posted.
                    Bitmap bmp = getBitmapfromUrl(urlImage);
                    if (bmp != null) {
                        generateBigPictureStyleNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"), remoteMessage.getData().get("startDate"), remoteMessage.getData().get("endDate"), dealsIntent, bmp);
                        // Leaves the loop without the fallback; the badge is raised below.
                        break;
                    } else if (attempt >= maxCount - 1) {
                        // The fallback shows "description", while the image version above shows
                        // "body", so the two layouts can carry different text for the same
                        // message.
                        generateBigPictureStyleNotificationWithoutImage(remoteMessage.getData().get("description"), remoteMessage.getData().get("title"), remoteMessage.getData().get("startDate"), remoteMessage.getData().get("endDate"), dealsIntent);
                        // Pushes the counter past the bound so the loop ends at once. This only
                        // runs on the final attempt, so the loop would end there anyway.
                        attempt = maxCount;
                    }
                }
            } else if ((remoteMessage.getData().get("MSG_TYPE")).equals("NEWS")) {
                // Same NEWS Intent as in the foreground branch, opening the app's Notification
                // activity.
                Intent newsIntent = new Intent(this, Notification.class);
                newsIntent.putExtra("MSG_TYPE",remoteMessage.getData().get("MSG_TYPE"));
                newsIntent.putExtra("startDate", remoteMessage.getData().get("startDate"));
                newsIntent.putExtra("endDate", remoteMessage.getData().get("endDate"));
                newsIntent.putExtra("description", remoteMessage.getData().get("description"));
                newsIntent.putExtra("title", remoteMessage.getData().get("title"));
                generateBigTextStyleNotification(remoteMessage.getData().get("description"), remoteMessage.getData().get("title"), newsIntent);
            }else if ((remoteMessage.getData().get("MSG_TYPE")).equals("EXPIRED_POINT")) {
                // EXPIRED_POINT reuses mainIntent and shows "description", like NEWS.
                mainIntent.putExtra("point", remoteMessage.getData().get("point"));
                mainIntent.putExtra("expdate", remoteMessage.getData().get("expdate"));
                generateBigTextStyleNotification(remoteMessage.getData().get("description"), remoteMessage.getData().get("title"), mainIntent);
            }

            // Runs after every data message in this branch, whatever its type. For example, a
            // stored "4" gives count 5, the launcher badge is set to 5, and "5" is written back.
            int count = Integer.parseInt(prefs.getString("countBadge", "0")) + 1; //0 is the default value.
            // The result only reports whether the launcher accepted the badge; the new count is
            // saved below either way.
            boolean success = ShortcutBadger.applyCount(this, count);
            // apply() writes asynchronously, so the stored value is the sole running total between
            // messages.
            prefs.edit().putString("countBadge", String.valueOf(count)).apply();
            Log.d("Firebase Count Badge", String.valueOf(success));
        }

    }


    private void sendNotification(String messageText, String title, Intent i) {

        try {

            NotificationManager mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }

            int mNotificationId = 1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("channel_PSMCLS", "Channel PlanetSurf Member Card", importance);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "channel_PSMCLS")
                    .setContentTitle(title)
                    .setContentText(messageText)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{0, 50, 10, 100})
                    .setLights(Color.RED, 1, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotifyBuilder.setSmallIcon(R.drawable.ic_notifikasi_oreo).setColor(getResources().getColor(R.color.RedA700));
            } else {
                mNotifyBuilder.setSmallIcon(R.drawable.ic_notifikasi_oreo);
            }

            if (mNotificationManager != null) {
                mNotificationManager.notify(mNotificationId, mNotifyBuilder.build());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "error", e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "error", e);
        }
    }

    private void sendNotification(String messageText, String title, Intent i, Bitmap bmp) {
        try {
            NotificationManager mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }

            int mNotificationId = 1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("channel_PSMCLS", "Channel PlanetSurf Member Card", importance);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "channel_PSMCLS")
                    .setContentTitle(title)
                    .setContentText(messageText)
                    .setSound(defaultSoundUri)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp)) //Display the Image in Big form.
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{0, 50, 10, 100})
                    .setLights(Color.RED, 1, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotifyBuilder.setSmallIcon(R.drawable.ic_notifikasi_oreo).setColor(getResources().getColor(R.color.RedA700));
            } else {
                mNotifyBuilder.setSmallIcon(R.drawable.ic_notifikasi_oreo);
            }

            if (mNotificationManager != null) {
                mNotificationManager.notify(mNotificationId, mNotifyBuilder.build());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "error", e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "error", e);
        }
    }

    /**
     * Downloads and decodes an image over HttpURLConnection. It returns null on any exception,
     * such as a malformed URL or an I/O failure, and BitmapFactory also returns null when the
     * bytes cannot be decoded, so callers only need a null check.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The try-with-resources closes the stream before the finally block disconnects, and
            // the connection is released on both the success path and the failure path.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * All three generate methods post under Constants.NOTIFICATION_ID, so each new notification
     * replaces the previous one, whatever its type.
     */
    private void generateBigPictureStyleNotification (String messageText, String title, String startDate, String endDate, Intent i, Bitmap bmp){

        Log.d(getClass().getName(), "generateBigPictureStyleNotification()");

        //use BigPictureNotification object to get data
        BigPictureNotification bigPictureNotification = new BigPictureNotification(title, messageText, startDate, endDate);

        // Define Notification Channel
        String channelId = NotificationUtil.createNotificationChannel(this, bigPictureNotification);

        // Assign BigPicture Notification Format
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(bmp)
                .setBigContentTitle(bigPictureNotification.getBigContentTitle())
                .setSummaryText(bigPictureNotification.getSummaryText());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DealsActivity.class);
        stackBuilder.addNextIntent(i);

        // FLAG_ONE_SHOT lets the PendingIntent fire only once. FLAG_IMMUTABLE sets its mutability,
        // which Android 12 and later require. Request code 0 is shared with the other generate
        // methods, so a match is decided by the Intent alone, extras excluded.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), channelId);

        // Atur Global Builder
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationBuilder);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8 and later the channel's importance controls alerting, so setPriority and
        // the defaults only affect older versions.
        android.app.Notification notification = notificationBuilder
                .setStyle(bigPictureStyle)
                .setContentTitle(bigPictureNotification.getContentTitle())
                .setContentText(bigPictureNotification.getContentText())
                .setSmallIcon(R.drawable.ic_notifikasi_oreo)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(android.app.Notification.DEFAULT_ALL)  // Sound, vibrate and lights
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(android.app.Notification.CATEGORY_PROMO)
                .setPriority(bigPictureNotification.getPriority())
                .setVisibility(bigPictureNotification.getChannelLockscreenVisibility())
                .build();

        // tampilkan NotificationManager.notify

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if(mNotificationManager != null) {
            // Cancelling first removes the previous notification under this id, so the new one is
            // posted fresh rather than updating the old one in place.
            mNotificationManager.cancel(Constants.NOTIFICATION_ID);
        }
        mNotificationManager.notify(Constants.NOTIFICATION_ID, notification);
    }

    /**
     * Used when every banner download failed. It keeps the promo category, title and summary but
     * switches to BigTextStyle.
     */
    private void generateBigPictureStyleNotificationWithoutImage (String messageText, String title, String startDate, String endDate, Intent i){
        Log.d(getClass().getName(), "generateBigPictureStyleNotificationWithoutImage()");

        //use BigPictureNotification object to get data
        BigPictureNotification bigPictureNotification = new BigPictureNotification(title, messageText, startDate, endDate);

        // Define Notification Channel
        String channelId = NotificationUtil.createNotificationChannel(this, bigPictureNotification);

        // Assign BigText Notification Format
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(bigPictureNotification.toString())
                .setBigContentTitle(bigPictureNotification.getBigContentTitle())
                .setSummaryText(bigPictureNotification.getSummaryText());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DealsActivity.class);
        stackBuilder.addNextIntent(i);

        // Same flags and request code as the image version, so either promo layout leaves one
        // PendingIntent for DealsActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), channelId);

        // Atur Global Builder
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationBuilder);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.app.Notification notification = notificationBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(bigPictureNotification.getContentTitle())
                .setContentText(bigPictureNotification.getContentText())
                .setSmallIcon(R.drawable.ic_notifikasi_oreo)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(android.app.Notification.DEFAULT_ALL)  // Sound, vibrate and lights
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(android.app.Notification.CATEGORY_PROMO)
                .setPriority(bigPictureNotification.getPriority())
                .setVisibility(bigPictureNotification.getChannelLockscreenVisibility())
                .build();

        // tampilkan NotificationManager.notify
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if(mNotificationManager != null) {
            // Clears whatever notification of any type was last posted under the shared id before
            // this one appears.
            mNotificationManager.cancel(Constants.NOTIFICATION_ID);
        }
        mNotificationManager.notify(Constants.NOTIFICATION_ID, notification);
    }

    /**
     * This is used for every non-promo type. It uses CATEGORY_SOCIAL and shares
     * Constants.NOTIFICATION_ID with the promo notifications.
     */
    private void generateBigTextStyleNotification (String messageText, String title, Intent i){
        Log.d(getClass().getName(), "generateBigText");

        // Use BigTextNotification object to get data
        BigTextNotification bigTextNotification = new BigTextNotification(messageText, title);

        // Define Notification Channel
        String channelId = NotificationUtil.createNotificationChannel(this, bigTextNotification);

        // Assign BigText Notification Style
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(bigTextNotification.getBigText())
                .setBigContentTitle(bigTextNotification.getBigContentTitle())
                .setSummaryText(bigTextNotification.getSummaryText());

        // FLAG_UPDATE_CURRENT overwrites the extras of any matching PendingIntent, so an earlier
        // notification aimed at the same activity opens with this message's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Built with the channel id returned above, so the notification posts to the channel that
        // was just created or looked up.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), channelId);

        // Atur Global Builder
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationBuilder);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.app.Notification notification = notificationBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(bigTextNotification.getContentTitle())
                .setContentText(bigTextNotification.getContentText())
                .setSmallIcon(R.drawable.ic_notifikasi_oreo)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(android.app.Notification.CATEGORY_SOCIAL)
                .setPriority(bigTextNotification.getPriority())
                .setVisibility(bigTextNotification.getChannelLockscreenVisibility())
                .build();

        // Tampilkan NotificationManager.notify
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if(mNotificationManager != null) {
            // Clears the previous notification under the shared id first, so a promo or text
            // notification already showing is replaced by this one.
            mNotificationManager.cancel(Constants.NOTIFICATION_ID);
        }
        mNotificationManager.notify(Constants.NOTIFICATION_ID, notification);
    }

    /**
     * Static, so it needs no Context. getMyMemoryState fills in the record for the calling process
     * only. Any importance other than foreground or visible, such as a service or cached process,
     * returns false and sends messages to the notification branch.
     */
    public static boolean isAppRunning() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);

        // Check the process importance to make sure it's in the foreground
        if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

            return true;
        }

        return false;
    }

}
