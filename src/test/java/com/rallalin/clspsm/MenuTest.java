/*
 * Menu items are triggered by calling MainActivity's onOptionsItemSelected with a RoboMenuItem id
 * instead of opening the menu, and each test follows the dialog or started intent the item leads
 * to. The approve tests check both the requests the server logged and the member stored in
 * preferences after the app reloads it. The news tests build the Notification activity directly
 * after sign-in and read its grouped list through MainScreenTest.row.
 */
package com.rallalin.clspsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.notification.ListItemNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import stub.server.LoyaltyServer;

/**
 * The menu of MainActivity: approve, news, profile and about.
 */
public class MenuTest extends AppTestBase {

    private MainActivity openMainWithCardChosen() {
        signIn(EMAIL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The helper waits until the application's position reads 0 before returning, so approve
        // is only opened after that point.
        waitFor(() -> app().getPosition() == 0);
        return main;
    }

    private static long activePoints(Member member) {
        // The points of the first ACTIVE card; get() throws NoSuchElementException if the stored
        // member has none, failing the test.
        return member.getListCard().stream().filter(c -> c.getStatus().equals("ACTIVE")).findFirst().get().getPoint();
    }

    @Test
    public void approveLastRequestMovesPointsThenNoRequestIsLeft() {
        MainActivity main = openMainWithCardChosen();
        // Calling the handler directly skips inflating and opening the options menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.approve));
        Dialog confirm = awaitDialog(0);
        assertEquals("Planet Surf", text(confirm, R.id.info));
        // The message is built from the seeded request's points, store and reference through the
        // same string resource the app uses.
        assertEquals(main.getString(R.string.text_dialog_message_authreq, "100", "Store Kemang", "AR-0001"), text(confirm, R.id.message));

        confirm.findViewById(R.id.oke).performClick();
        waitForRequest("PUT /psmclsapi/transaction/authreq/");
        // The refresh after the approval reloads the member with the new points.
        waitFor(() -> activePoints(storedMember()) == 1400);
        // The approval is sent as a PUT whose request line ends with status=1.
        assertTrue(LoyaltyServer.requests().stream().anyMatch(r -> r.endsWith("status=1")));

        // A second approve finds no pending request, so an info dialog follows the confirm dialog,
        // hence awaitDialog(1).
        main.onOptionsItemSelected(new RoboMenuItem(R.id.approve));
        Dialog info = awaitDialog(1);
        assertEquals(main.getString(R.string.text_dialog_message_nolastransaction), text(info, R.id.message));
    }

    @Test
    public void rejectLeavesPointsUnchanged() {
        MainActivity main = openMainWithCardChosen();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.approve));
        // Cancel on the confirm dialog sends the rejection, logged with status=2.
        awaitDialog(0).findViewById(R.id.cancel).performClick();
        waitForRequest("PUT /psmclsapi/transaction/authreq/");
        assertTrue(LoyaltyServer.requests().stream().anyMatch(r -> r.endsWith("status=2")));
        // At least two member lookups must be logged before the points are read, so the unchanged
        // 1500 comes from a reload after the reject and not only from the first load.
        waitFor(() -> LoyaltyServer.requests().stream().filter(r -> r.contains("members/byemail")).count() >= 2);
        assertEquals(1500, activePoints(storedMember()));
    }

    @Test
    public void newsListGroupsByDateAndPages() {
        signIn(EMAIL);
        Notification news = Robolectric.buildActivity(Notification.class).setup().get();
        RecyclerView list = news.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, news.findViewById(R.id.notfound).getVisibility());
        // Row 0 is a date header, shown in year.month.day form with dots; row 1 is a news item
        // with a description.
        assertEquals(ListItemNotification.TYPE_DATE, list.getAdapter().getItemViewType(0));
        assertEquals("2026.12.02", text(MainScreenTest.row(list, 0), R.id.header));
        assertTrue(text(MainScreenTest.row(list, 1), R.id.desc).length() > 0);

        layout(list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        // The expected request shows the email query value URL-encoded, with "@" sent as %40.
        waitForRequest("GET /psmclsapi/news/bymember?email=member%40example.com&page=1");
    }

    @Test
    public void newsShowsTextWhenThereIsNone() {
        signIn("friend@example.com");
        Notification news = Robolectric.buildActivity(Notification.class).setup().get();
        // Waiting for the request and settling lets the empty answer arrive before the empty-state
        // panel and the zero item count are checked.
        waitForRequest("GET /psmclsapi/news/bymember");
        assertEquals(View.VISIBLE, news.findViewById(R.id.notfound).getVisibility());
        assertEquals(0, ((RecyclerView) news.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void profileShowsTheSignedInMember() {
        signIn(EMAIL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.profile));
        // The started intent is passed on, so ProfileActivity gets whatever extras MainActivity
        // put into it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Budi Santoso", ((TextView) profile.findViewById(R.id.fullname)).getText().toString());
        assertEquals(EMAIL, ((TextView) profile.findViewById(R.id.email)).getText().toString());
        // Only checks that "ACTIVE" appears somewhere in the cards text.
        assertTrue(((TextView) profile.findViewById(R.id.cards)).getText().toString().contains("ACTIVE"));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        signIn(EMAIL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.name)).getText().toString());
        // Expects the version line to be text_version formatted with "1.0".
        assertEquals(about.getString(R.string.text_version, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
