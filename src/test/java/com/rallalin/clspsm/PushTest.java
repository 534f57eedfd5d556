package com.rallalin.clspsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rallalin.clspsm.firebase.MyFirebaseMessagingService;
import com.rallalin.clspsm.promo.DealsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.LoyaltyServer;

/**
 * Push messages while the app is in front (dialogs) and away (system notifications), and the
 * replay when a notification opens MainActivity.
 */
public class PushTest extends AppTestBase {
    /**
     * The path ends in .png, so LoyaltyServer's image route answers it with a generated picture.
     * The missing.jpg path in the last promo test fails that pattern and gets a 404.
     */
    private static final String BANNER = "https://loyalty-api.example/img/banner1.png";

    /**
     * Puts every key/value pair into the Bundle that RemoteMessage wraps, next to a fixed "from"
     * topic. Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last key. No pairs gives a message that carries only "from".
     */
    private static RemoteMessage message(String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/public");
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return new RemoteMessage(bundle);
    }

    private void push(String... pairs) {
        // Each push gets a fresh service that Robolectric has created. onMessageReceived then runs
        // directly on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message(pairs));
        waitFor(() -> true);
    }

    /**
     * Signs in before building MainActivity and settles it afterwards, so every push in these
     * tests arrives while a signed-in MainActivity is up.
     */
    private MainActivity inFront() {
        signIn(EMAIL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Gives null when nothing has been posted under that id, which the first test relies on.
     */
    private android.app.Notification posted() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(Constants.NOTIFICATION_ID);
    }

    /**
     * The badge is kept as a string in the user-data preferences and is null until first written.
     * In the away tests each counted push raises it by one.
     */
    private String badge() {
        return app().getSharedPreferences(Constants.PREF_USERDATA, Context.MODE_PRIVATE).getString(Constants.KEY_BADGE, null);
    }

    @Test
    public void inFrontEarningRedeemAndExpiredPointShowInformation() {
        MainActivity main = inFront();
        push("MSG_TYPE", "EARNING", "point", "50", "trxno", "TRX-9", "store", "Store Kemang");
        Dialog earning = latestDialog();
        assertEquals(main.getString(R.string.text_selamat), text(earning, R.id.info));
        // The earning text takes point, transaction number, then store.
        assertEquals(main.getString(R.string.text_dialog_message_earning, "50", "TRX-9", "Store Kemang"), text(earning, R.id.message));

        push("MSG_TYPE", "REDEEM", "point", "20", "trxno", "TRX-10", "store", "Store Kemang");
        // The redeem text orders its arguments point, store, then transaction number, unlike
        // earning.
        assertEquals(main.getString(R.string.text_dialog_message_redeem, "20", "Store Kemang", "TRX-10"), text(latestDialog(), R.id.message));

        push("MSG_TYPE", "EXPIRED_POINT", "point", "200", "expdate", "2027-01-31");
        // The expiry text uses only point and expdate. No transaction or store is sent for this
        // type.
        assertEquals(main.getString(R.string.text_dialog_message_expired, "200", "2027-01-31"), text(latestDialog(), R.id.message));
        // No system notification while the app is in front.
        assertNull(posted());
    }

    @Test
    public void inFrontAuthRequestIsApprovedFromItsDialog() {
        MainActivity main = inFront();
        push("MSG_TYPE", "AUTHREQ", "requestid", "501", "merchant", "Planet Surf", "store", "Store Kemang",
                "amount", "250000", "point", "100", "docnum", "AR-0001");
        Dialog confirm = latestDialog();
        assertEquals(main.getString(R.string.text_dialog_message_authreq, "100", "Store Kemang", "AR-0001"), text(confirm, R.id.message));
        // Tapping OK should make the app answer the request given by requestid. waitForRequest
        // blocks until the server log shows the PUT with status=1.
        confirm.findViewById(R.id.oke).performClick();
        waitForRequest("PUT /psmclsapi/transaction/authreq/501?status=1");
        // The approval moved the points; the refresh that follows stores them.
        waitFor(() -> storedMember().getListCard().stream().anyMatch(c -> c.getPoint() == 1400));
    }

    @Test
    public void inFrontPromoShowsDialogThatOpensTheDeal() {
        MainActivity main = inFront();
        push("MSG_TYPE", "PROMO", "title", "Year end sale", "description", "Half price", "imageBannerPath", BANNER,
                "imageDetailPath", BANNER, "startDate", "2026-12-01", "endDate", "2026-12-31");
        Dialog promo = latestDialog();
        assertEquals("Year end sale", text(promo, R.id.title));
        // The period is shown as day / month / year for start and end, joined by " s/d ".
        assertEquals("01 / 12 / 2026 s/d 31 / 12 / 2026", text(promo, R.id.period));
        promo.findViewById(R.id.banner).performClick();
        // getNextStartedActivity takes the newest started intent off the shadow application's
        // queue.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(DealsActivity.class.getName(), intent.getComponent().getClassName());
        // The whole promo travels as one "promo" string extra, so the test only looks for the
        // title inside it.
        assertTrue(intent.getStringExtra("promo").contains("Year end sale"));
    }

    /**
     * Unlike the other types, NEWS posts a system notification even when MainActivity is up.
     */
    @Test
    public void inFrontNewsPostsNotificationThatOpensNews() {
        inFront();
        push("MSG_TYPE", "NEWS", "title", "News", "description", "Store opening");
        android.app.Notification notification = posted();
        assertNotNull(notification);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Notification here is the app's own class in this package, which is why the system class
        // is always written android.app.Notification.
        assertEquals(Notification.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void awayEachMessagePostsNotificationAndRaisesBadge() {
        signIn(EMAIL);
        // EARNING notifications show the "body" key. The EXPIRED_POINT push below sends no body
        // and shows its "description" instead.
        push("MSG_TYPE", "EARNING", "title", "Points", "body", "You earned 50 points", "point", "50");
        android.app.Notification earning = posted();
        assertEquals("You earned 50 points", earning.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(earning.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("1", badge());

        push("MSG_TYPE", "EXPIRED_POINT", "title", "Expiring", "description", "200 points expire", "point", "200");
        assertEquals("200 points expire", posted().extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("2", badge());

        push("MSG_TYPE", "AUTHREQ", "title", "Approve", "body", "Approve 100 points", "requestid", "501");
        // The AUTHREQ notification carries requestid as an extra on its content intent. Its badge
        // is not checked here, but it is counted, which is why the badge reads 4 after the fourth
        // push.
        assertEquals("501", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("requestid"));

        push("MSG_TYPE", "NEWS", "title", "News", "description", "Store opening");
        assertEquals(Notification.class.getName(), shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("4", badge());

        // A message without data is ignored.
        push();
        assertEquals("4", badge());
    }

    @Test
    public void awayPromoShowsItsBannerOrFallsBackToText() {
        // There is no sign-in here; the promo is posted while nothing of the app is in front.
        push("MSG_TYPE", "PROMO", "title", "Sale", "body", "Half price", "description", "Half price",
                "imageBannerPath", BANNER, "startDate", "2026-12-01", "endDate", "2026-12-31");
        android.app.Notification picture = posted();
        assertTrue(picture.extras.containsKey(android.app.Notification.EXTRA_PICTURE));
        assertEquals(DealsActivity.class.getName(), shadowOf(picture.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("1", badge());

        // A second promo before the first is tapped opens its own details.
        push("MSG_TYPE", "PROMO", "title", "New year", "body", "Vouchers", "description", "Vouchers",
                "imageBannerPath", BANNER, "startDate", "2027-01-01", "endDate", "2027-01-07");
        // With all promos sharing one notification id, this checks that the content intent carries
        // the second promo's title, not the first one's.
        assertEquals("New year", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("title"));

        push("MSG_TYPE", "PROMO", "title", "Sale", "description", "Half price",
                "imageBannerPath", "https://loyalty-api.example/img/missing.jpg", "startDate", "2026-12-01", "endDate", "2026-12-31");
        // The banner request gets a 404, so the notification falls back to big text.
        android.app.Notification text = posted();
        assertTrue(!text.extras.containsKey(android.app.Notification.EXTRA_PICTURE));
        // Title and description are joined with " - ". This push has no "body", so the text comes
        // from these two keys.
        assertEquals("Sale - Half price", text.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT).toString());
        // Three promo pushes, all counted, including the one whose image failed.
        assertEquals("3", badge());
    }

    @Test
    public void openedFromNotificationMainRefreshesTokenAndReplaysMessage() {
        signIn(EMAIL);
        // Kept so the end of the test can show that MainActivity stored a new access token.
        String oldAccess = storedToken().getAccess_token();
        Intent intent = new Intent(app(), MainActivity.class);
        // These extras copy the data of an earning push, as a tapped notification would hand them
        // to MainActivity.
        intent.putExtra("MSG_TYPE", "EARNING");
        intent.putExtra("point", "50");
        intent.putExtra("trxno", "TRX-9");
        intent.putExtra("store", "Store Kemang");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until the newest dialog shows the earning text built from the intent extras, in
        // the same format as the in-front earning test.
        waitFor(() -> latestDialog() != null && text(latestDialog(), R.id.message)
                .equals(main.getString(R.string.text_dialog_message_earning, "50", "TRX-9", "Store Kemang")));
        // The server logs only method and URI, so password and refresh grants look alike here. The
        // changed access token checked next is what shows that a new token was stored.
        assertTrue(LoyaltyServer.requests().contains("POST /psmclsauth/oauth/token"));
        assertTrue(!oldAccess.equals(storedToken().getAccess_token()));
    }
}
