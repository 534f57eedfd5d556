/*
 * Reads the stored member and token and asks Firebase for the current push token. When member and
 * token are both present, it posts the push token with device details to Constants.URL_regToken,
 * using the member's access token as a bearer. This runs on the IntentService worker thread, so
 * the blocking HttpURLConnection call does not block the UI. Whatever the outcome, the push token
 * and a sent flag are written under Constants.PREFS_FCM.
 */
package com.rallalin.clspsm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends this device's push token for the stored member to the server, on its own worker thread,
 * and records in the "fcm" preferences whether that succeeded.
 */
public class RegistrationIntentService extends IntentService {
    private static final String LOG_TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The name passed to IntentService names its worker thread.
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        clsApplication app = (clsApplication) getApplication();
        Member member = app.getGson().fromJson(
                getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
        Token token = app.getGson().fromJson(
                getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class);
        // getToken can return null before Firebase has produced a token.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        boolean sent = false;
        // Without a signed-in member there is nobody to register the token for yet; sign-in
        // registers it then.
        if (member != null && token != null) {
            // All data travels in the query string; the POST has no body.
            String url = Uri.parse(Constants.URL_regToken).buildUpon()
                    .appendQueryParameter("email", member.getEmail())
                    .appendQueryParameter("token", fcmToken)
                    .appendQueryParameter("os", "ANDROID")
                    .appendQueryParameter("version", String.valueOf(Build.VERSION.SDK_INT))
                    .appendQueryParameter("model", Build.MODEL)
                    .build().toString();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Authorization", "bearer " + token.getAccess_token());
                // Only a 200 response counts as sent. Any other status, or an exception, leaves
                // sent false.
                sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (Exception e) {
                Log.e(LOG_TAG, "error sending token", e);
            }
        }
        // Written even when no request was made, so the flag records the result of the latest
        // attempt.
        getSharedPreferences(Constants.PREFS_FCM, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.SENT_TOKEN_TO_SERVER, sent)
                .putString(Constants.REGISTRATION_TOKEN, fcmToken).apply();
    }
}
