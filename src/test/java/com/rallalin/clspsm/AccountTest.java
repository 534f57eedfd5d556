/*
 * Robolectric tests that drive the sign-in, registration, activation, forgot-password and main
 * screens against a stub LoyaltyServer, using AppTestBase helpers. Each test works through the
 * views, then checks the stored preferences, the server's recorded requests, the activity started
 * or the text of the dialog shown. awaitDialog takes the number of dialogs seen so far, so the
 * tests read dialogCount before any click that should raise a new dialog.
 */
package com.rallalin.clspsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rallalin.clspsm.firebase.MyFirebaseMessagingService;
import com.rallalin.clspsm.util.DatePickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import stub.server.LoyaltyServer;

/**
 * Sign-in, registration, activation, password reset, logout and push-token registration.
 */
public class AccountTest extends AppTestBase {

    @Test
    public void signInStoresSessionRegistersPushTokenAndOpensMain() {
        // The returned Intent is the one the sign-in screen started next.
        Intent next = signIn(EMAIL);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, storedMember().getEmail());
        assertNotNull(storedToken().getAccess_token());
        // The encoded email shows that the push token is registered for the signed-in member as
        // part of sign-in.
        assertTrue(LoyaltyServer.requests().stream().anyMatch(r -> r.startsWith("POST /psmclsapi/members/updatetoken?email=member%40example.com")));
        // No password is kept on the device.
        assertFalse(prefs().getAll().toString().contains(PASSWORD));
    }

    @Test
    public void storedSessionSkipsTheForm() {
        signIn(EMAIL);
        // A fresh sign-in screen with a stored session finishes itself and starts MainActivity
        // without showing the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertStarted(again, MainActivity.class);
    }

    @Test
    public void wrongPasswordAndPendingMemberAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String email : new String[]{EMAIL, "pending@example.com"}) {
            ((TextView) login.findViewById(R.id.email)).setText(email);
            ((TextView) login.findViewById(R.id.password)).setText(email.startsWith("pending") ? PASSWORD : "wrong");
            // Counting first lets awaitDialog wait for the dialog this click raises, not the one
            // from the previous pass.
            int shown = dialogCount();
            login.findViewById(R.id.login).performClick();
            awaitDialog(shown);
            // The known member with a wrong password and the pending member with the right one
            // must both get the same login-failed message.
            assertEquals(login.getString(R.string.text_login_failed), dialogMessage());
        }
        // Neither attempt may leave a token stored.
        assertFalse(prefs().contains("token"));
    }

    private RegisterActivity fillRegistration(String name, String email) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.fullname)).setText(name);
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(PASSWORD);
        // new Date(0) gives a fixed birth date, so the form is complete without opening the
        // picker.
        activity.onDateSet(new Date(0), "birthdate");
        return activity;
    }

    @Test
    public void registerCreatesPendingMemberAndRefusesTakenEmail() {
        RegisterActivity activity = fillRegistration("Sari Dewi 2", "sari@example.com");
        activity.findViewById(R.id.register).performClick();
        // 0, because no dialog has been shown yet in this test.
        awaitDialog(0);
        assertEquals(activity.getString(R.string.please_activate), dialogMessage());
        clickPositive();
        assertStarted(activity, LoginActivity.class);

        // The new member can't sign in before activation.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText("sari@example.com");
        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        int shown = dialogCount();
        login.findViewById(R.id.login).performClick();
        awaitDialog(shown);
        assertEquals(login.getString(R.string.text_login_failed), dialogMessage());

        // The same email under another name: the server refuses it, and its own message appears in
        // the dialog.
        RegisterActivity twice = fillRegistration("Sari Dewi", "sari@example.com");
        shown = dialogCount();
        twice.findViewById(R.id.register).performClick();
        awaitDialog(shown);
        assertEquals("Email already registered", dialogMessage());
    }

    @Test
    public void registerSendsNothingWhenNameOrEmailBreaksTheRules() {
        // The name has characters the rules refuse and the email has capitals. Both fields must
        // show their error, and no request may reach the server.
        RegisterActivity activity = fillRegistration("Sari_Dewi!", "Sari@Example.com");
        activity.findViewById(R.id.register).performClick();
        waitFor(() -> true);

        assertEquals(activity.getString(R.string.error_name), ((TextView) activity.findViewById(R.id.fullname)).getError().toString());
        assertEquals(activity.getString(R.string.error_email), ((TextView) activity.findViewById(R.id.email)).getError().toString());
        assertTrue(LoyaltyServer.requests().isEmpty());
    }

    @Test
    public void birthDateComesFromThePicker() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        controller.get().findViewById(R.id.birthdate).performClick();
        waitFor(() -> true);
        // The screen turns while the picker is open.
        RegisterActivity activity = controller.recreate().get();
        DatePickerFragment picker = (DatePickerFragment) activity.getFragmentManager().findFragmentByTag("birthdate");
        // The month is zero-based, so 4 shows as 05, giving "17 / 05 / 1990".
        picker.onDateSet(null, 1990, 4, 17);
        assertEquals("17 / 05 / 1990", ((TextView) activity.findViewById(R.id.birthdate)).getText().toString());
    }

    @Test
    public void activateMemberThenUnknownEmailShowsServerMessage() {
        AktivasiActivity activity = Robolectric.buildActivity(AktivasiActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.email)).setText("pending@example.com");
        activity.findViewById(R.id.active).performClick();
        awaitDialog(0);
        assertEquals(activity.getString(R.string.please_checkemail), dialogMessage());
        // Now active, the member signs in.
        assertEquals(MainActivity.class.getName(), signIn("pending@example.com").getComponent().getClassName());

        int shown = dialogCount();
        ((TextView) activity.findViewById(R.id.email)).setText("nobody@example.com");
        activity.findViewById(R.id.active).performClick();
        awaitDialog(shown);
        // For an unknown email the text is whatever the server sent, so only that it is non-empty
        // and differs from the success message is checked.
        assertFalse(dialogMessage().isEmpty());
        assertFalse(dialogMessage().equals(activity.getString(R.string.please_checkemail)));
    }

    @Test
    public void forgotPasswordAnswersMemberAndPendingMember() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.email)).setText(EMAIL);
        activity.findViewById(R.id.active).performClick();
        awaitDialog(0);
        assertEquals(activity.getString(R.string.please_forgot_checkemail), dialogMessage());

        ((TextView) activity.findViewById(R.id.email)).setText("pending@example.com");
        activity.findViewById(R.id.active).performClick();
        // 1, because the first answer's dialog is already counted.
        awaitDialog(1);
        assertEquals(activity.getString(R.string.member_pending), dialogMessage());
    }

    @Test
    public void logoutClearsSessionAndReturnsToSignIn() {
        signIn(EMAIL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        // Logout asks for confirmation first. Confirming clears both stored entries.
        clickPositive();

        assertFalse(prefs().contains("token"));
        assertFalse(prefs().contains("member"));
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void expiredTokenLeadsBackToSignIn() {
        signIn(EMAIL);
        // The stub server is expected to refuse this access token, so MainActivity's first request
        // fails and the expiry dialog appears.
        prefs().edit().putString("token", "{\"access_token\":\"expired\",\"refresh_token\":\"x\"}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitDialog(0);
        assertEquals("Your limit had expired", dialogMessage());
        clickPositive();
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void newPushTokenIsSentToTheServer() throws Exception {
        signIn(EMAIL);
        // Cleared so that the first recorded request is the one the new token causes.
        LoyaltyServer.reset();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("new-token");
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        RegistrationIntentService registration = Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get();
        // The intent service is run directly with the started intent, because Robolectric only
        // records started services.
        registration.onHandleIntent(started);
        assertTrue(LoyaltyServer.requests().get(0).startsWith("POST /psmclsapi/members/updatetoken?email=member%40example.com"));
        // The flag in the FCM preferences records that the token was delivered.
        assertTrue(app().getSharedPreferences(Constants.PREFS_FCM, Context.MODE_PRIVATE).getBoolean(Constants.SENT_TOKEN_TO_SERVER, false));
    }
}
