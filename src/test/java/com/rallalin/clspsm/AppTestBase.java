package com.rallalin.clspsm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import stub.server.LoyaltyServer;

/**
 * Shared set-up: a freshly seeded stand-in server, and helpers to wait for Volley answers and to
 * sign in through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String EMAIL = "member@example.com";
    static final String PASSWORD = "secret";

    @Before
    public void resetServer() {
        LoyaltyServer.start();
        LoyaltyServer.reset();
    }

    /**
     * Robolectric keeps static state from test to test: the request queue, the broadcast manager
     * with the receivers of screens that were never closed, and Glide. Answers still on their way
     * are cancelled and those singletons dropped, so that nothing of this test reaches the next.
     */
    @After
    public void dropLeftovers() throws Exception {
        RequestQueue queue = requestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        field(QueueManager.class, "instance").set(null, null);
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
        Glide.tearDown();
    }

    private static RequestQueue requestQueue() throws Exception {
        return (RequestQueue) field(QueueManager.class, "requestQueue").get(QueueManager.getInstance());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until every request that the app queued has been answered.
     */
    @SuppressWarnings("unchecked")
    static void settle() {
        waitFor(() -> {
            Set<Request<?>> current = (Set<Request<?>>) field(RequestQueue.class, "mCurrentRequests").get(requestQueue());
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    clsApplication app() {
        return (clsApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; Volley answers arrive on it.
     */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // A few milliseconds of clock let layout passes (frame callbacks) run too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out; server saw " + LoyaltyServer.requests());
    }

    /**
     * Waits until the server has seen the request and the app has had every answer.
     */
    static void waitForRequest(final String prefix) {
        waitFor(() -> LoyaltyServer.requests().stream().anyMatch(r -> r.startsWith(prefix)));
        settle();
    }

    /**
     * Signs in with LoginActivity and returns the intent it started.
     */
    Intent signIn(String email) {
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    Member storedMember() {
        return app().getGson().fromJson(prefs().getString("member", ""), Member.class);
    }

    Token storedToken() {
        return app().getGson().fromJson(prefs().getString("token", ""), Token.class);
    }

    SharedPreferences prefs() {
        return app().getSharedPreferences("model", Context.MODE_PRIVATE);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for a dialog shown after the given count of dialogs and returns it.
     */
    static Dialog awaitDialog(int shownBefore) {
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shownBefore
                && !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing());
        return latestDialog();
    }

    static int dialogCount() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Message of the latest AlertDialog (the platform's or AppCompat's).
     */
    static String dialogMessage() {
        return text(latestDialog(), android.R.id.message);
    }

    static void clickPositive() {
        latestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> true);
    }

    static String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * Lays out the list so its rows exist as views.
     */
    static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
    }

    static void assertStarted(Activity activity, Class<?> target) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("expected " + target.getSimpleName() + " but was " + next,
                next != null && next.getComponent().getClassName().equals(target.getName()));
    }
}
