/*
 * Each test signs in through AppTestBase, builds MainActivity, switches its ViewPager to a tab and
 * takes that tab's fragment, then runs the main looper until Volley answers fill the tab's
 * RecyclerView. Rows are not read from the laid-out list but created and bound on demand through
 * the adapter, so assertions do not depend on which rows are on screen. Paging is driven by
 * measuring the list, scrolling to its last row and measuring again, after which the test waits
 * for the larger item count. Screens opened by a click are read from the shadow's next started
 * intent and built with that intent.
 */
package com.rallalin.clspsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rallalin.clspsm.history.ListItem;
import com.rallalin.clspsm.history.TransactionViewActivity;
import com.rallalin.clspsm.model.ListCard;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.MemberCard;
import com.rallalin.clspsm.promo.DealsActivity;
import com.rallalin.clspsm.wallet.AddMemberCardActivity;
import com.rallalin.clspsm.wallet.TransferVoucherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.time.Duration;

import stub.server.LoyaltyServer;

/**
 * The tabs of MainActivity and the screens their buttons open.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * MainActivity is built directly instead of from the intent signIn returns; it relies on what
     * the sign-in left in the application and its preferences.
     */
    private MainActivity openMain(String email) {
        signIn(email);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, int position, Class<T> type) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(position);
        // setCurrentItem only queues the page change, so one looper pass lets the pager attach the
        // fragment before the fragment manager is searched.
        waitFor(() -> true);
        // The first fragment of the requested class is returned; if none is attached yet the test
        // fails with the class name.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Creates and binds the row at this position through the list's own adapter.
     */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is made on each call and never attached to the list, so the same position
        // can be read repeatedly and clicks on it reach only the listeners that bind set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void homeShowsActiveCardWithPointsValueVouchersAndExpiringPoints() {
        MainActivity main = openMain(EMAIL);
        // The advert slider loads the first advert's image, then the next one after its interval.
        // The adverts can answer before the first frame adds the home page, so the test comes back
        // to the tab, which resends them; Glide starts a load on the next drawn frame.
        waitForRequest("GET /psmclsapi/advert");
        tab(main, 1, TabWalletFragment.class);
        tab(main, 0, TabHomeFragment.class);
        View decor = main.getWindow().getDecorView();
        ImageView slide = (ImageView) ((ViewGroup) main.findViewById(R.id.banner_slider1)).getChildAt(0);
        waitFor(() -> {
            // Pre-draw is dispatched on every poll because Glide waits for the view's size before
            // loading, and no real frame is drawn in this test.
            decor.getViewTreeObserver().dispatchOnPreDraw();
            return slide.getDrawable() instanceof BitmapDrawable;
        });
        Drawable first = slide.getDrawable();
        // Advancing the main looper clock by 2100 ms runs the slider's timer, so the next wait
        // requires a BitmapDrawable that is a different object from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitFor(() -> {
            decor.getViewTreeObserver().dispatchOnPreDraw();
            return slide.getDrawable() instanceof BitmapDrawable && slide.getDrawable() != first;
        });

        // Fetching the home fragment again goes through the same tab switch, so the fragment read
        // is the one attached after the earlier round trip.
        TabHomeFragment home = tab(main, 0, TabHomeFragment.class);
        RecyclerView cards = home.getView().findViewById(R.id.recycler);
        // 1500 points at 500 per 1000 points.
        waitFor(() -> cards.getAdapter().getItemViewType(0) == ListCard.CARD_PLANET_SURF && text(row(cards, 0), R.id.voucher).equals("12")
                && text(row(cards, 0), R.id.amountpoint).equals("750"));

        // Only the ACTIVE card of the two is listed.
        assertEquals(1, cards.getAdapter().getItemCount());
        // The expected values follow the seeded member: 1500 points, a voucher value of 800,000
        // with a thousands comma, and 200 expiring points formatted through text_point.
        View card = row(cards, 0);
        assertEquals("Budi Santoso", text(card, R.id.nama));
        // The card number is shown as four groups of four digits joined by " - ", so only that
        // shape is checked, not the digits.
        assertTrue(text(card, R.id.nomor).matches("\\d{4} - \\d{4} - \\d{4} - \\d{4}"));
        assertEquals("1500", text(card, R.id.point));
        assertEquals("800,000", text(card, R.id.amountvoucher));
        assertEquals(View.VISIBLE, card.findViewById(R.id.expired_layout).getVisibility());
        assertEquals(main.getString(R.string.text_point, "200"), text(card, R.id.expired_point));
        // panelcount holds one child here, matching the single listed card.
        assertEquals(1, ((LinearLayout) home.getView().findViewById(R.id.panelcount)).getChildCount());
        // One card: nothing to scroll to either side.
        assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.prev).getVisibility());
        assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.next).getVisibility());

    }

    @Test
    public void cardAndVoucherShowTheirBarcodes() {
        MainActivity main = openMain(EMAIL);
        TabHomeFragment home = tab(main, 0, TabHomeFragment.class);
        RecyclerView cards = home.getView().findViewById(R.id.recycler);
        waitFor(() -> cards.getAdapter().getItemViewType(0) == ListCard.CARD_PLANET_SURF);
        View card = row(cards, 0);
        // No wait follows the click: the barcode dialog is expected to be shown synchronously, so
        // latestDialog is read at once.
        card.findViewById(R.id.thumbnail).performClick();
        Dialog barcode = latestDialog();
        assertEquals(text(card, R.id.nomor), text(barcode, R.id.nomor));
        assertNotNull(((ImageView) barcode.findViewById(R.id.barcode)).getDrawable());

        TabWalletFragment wallet = tab(main, 1, TabWalletFragment.class);
        RecyclerView vouchers = wallet.getView().findViewById(R.id.voucherrecycler);
        waitFor(() -> vouchers.getAdapter().getItemCount() > 0);
        View voucher = row(vouchers, 0);
        voucher.findViewById(R.id.thumbnail).performClick();
        // The voucher row shows its number with a "No. " prefix while the dialog shows it bare, so
        // the prefix is added to the dialog text for the comparison.
        assertEquals(text(voucher, R.id.nomor), "No. " + text(latestDialog(), R.id.nomor));
    }

    @Test
    public void walletPagesVouchersAndShowsNotFoundWhenThereAreNone() {
        MainActivity main = openMain(EMAIL);
        TabWalletFragment wallet = tab(main, 1, TabWalletFragment.class);
        RecyclerView vouchers = wallet.getView().findViewById(R.id.voucherrecycler);
        // The first page holds ten vouchers; both the voucher panel and the empty-state panel are
        // checked because the fragment switches between them.
        waitFor(() -> vouchers.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, wallet.getView().findViewById(R.id.voucher).getVisibility());
        assertEquals(View.GONE, wallet.getView().findViewById(R.id.notfound).getVisibility());
        RecyclerView walletCards = wallet.getView().findViewById(R.id.cardrecycler);
        waitFor(() -> walletCards.getAdapter().getItemViewType(0) == ListCard.CARD_PLANET_SURF);
        // The wallet's card list, like the home list, holds only the one ACTIVE card.
        assertEquals(1, walletCards.getAdapter().getItemCount());

        // Scrolling toward the end loads page 1.
        layout(vouchers);
        // The first layout gives the layout manager a size to scroll within, and the second
        // applies the scroll so the rows near position 9 get bound.
        vouchers.scrollToPosition(9);
        layout(vouchers);
        // Twelve after paging means page 1 added two vouchers to the ten of page 0.
        waitFor(() -> vouchers.getAdapter().getItemCount() == 12);
        // The request log confirms a page=1 query was actually sent, so the extra rows come from
        // paging rather than a reload.
        assertTrue(LoyaltyServer.requests().stream().anyMatch(r -> r.contains("voucher/getbyemail") && r.contains("page=1")));

        // A second sign-in within the same test clears the preferences again and signs in the
        // other member; the first MainActivity is left alive.
        MainActivity friend = openMain("friend@example.com");
        TabWalletFragment empty = tab(friend, 1, TabWalletFragment.class);
        // Waiting for the request and then settling lets the empty answer arrive before the panels
        // are read, since the empty-state text is only switched on after that answer.
        waitForRequest("GET /psmclsapi/voucher/getbyemail?email=friend");
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.notfound).getVisibility());
        assertEquals(View.GONE, empty.getView().findViewById(R.id.voucher).getVisibility());
    }

    @Test
    public void addCardOffersTypesNotHeldAndStoresTheNewCard() {
        signIn(EMAIL);
        AddMemberCardActivity activity = Robolectric.buildActivity(AddMemberCardActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The list settles at two offered card types.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Type 1 is held as an ACTIVE card; type 2 is held but not active, so it stays on offer.
        assertEquals(View.GONE, activity.findViewById(R.id.notfoundmmc).getVisibility());
        View offer = row(list, 1);
        String name = text(offer, R.id.cardname);
        // Choosing the offer should finish the screen once the server answers, so the test waits
        // on isFinishing before reading the stored member.
        offer.performClick();
        waitFor(activity::isFinishing);

        Member member = storedMember();
        // Two seeded cards plus the new one, which is read as the third entry.
        assertEquals(3, member.getListCard().size());
        MemberCard added = member.getListCard().get(2);
        assertEquals(name, added.getCardType().getCardName());
        assertEquals("ACTIVE", added.getStatus());
    }

    @Test
    public void transferMovesVoucherAndUnknownEmailShowsServerMessage() {
        MainActivity main = openMain(EMAIL);
        TabWalletFragment wallet = tab(main, 1, TabWalletFragment.class);
        RecyclerView vouchers = wallet.getView().findViewById(R.id.voucherrecycler);
        waitFor(() -> vouchers.getAdapter().getItemCount() == 10);
        wallet.getView().findViewById(R.id.transfer_voucher).performClick();
        // The transfer button starts TransferVoucherActivity straight away, so the intent is taken
        // without waiting.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferVoucherActivity.class.getName(), intent.getComponent().getClassName());

        TransferVoucherActivity transfer = Robolectric.buildActivity(TransferVoucherActivity.class, intent).setup().get();
        // The number label carries the four-character "No. " prefix, cut off here to keep the bare
        // voucher code for the check at the end.
        String code = ((TextView) transfer.findViewById(R.id.nomor)).getText().toString().substring(4);
        ((TextView) transfer.findViewById(R.id.tujuan)).setText("nobody@example.com");
        transfer.findViewById(R.id.transfer).performClick();
        // awaitDialog(0) waits for the first non-progress dialog of this test; the second attempt
        // uses 1 to wait past that one.
        awaitDialog(0);
        assertEquals("Member not found", dialogMessage());

        ((TextView) transfer.findViewById(R.id.tujuan)).setText("friend@example.com");
        transfer.findViewById(R.id.transfer).performClick();
        awaitDialog(1);
        // The success text is formatted from the recipient and the voucher value, 50,000 with a
        // thousands comma.
        assertEquals(transfer.getString(R.string.text_message_transfervoucher, "friend@example.com", "50,000"), dialogMessage());
        clickPositive();
        // Confirming the success dialog leads back to MainActivity.
        assertStarted(transfer, MainActivity.class);

        // The voucher left this member's wallet.
        wallet.refresh();
        // Page 0 still has ten rows because the wallet held twelve vouchers, but its first row
        // must no longer carry the transferred code.
        waitFor(() -> vouchers.getAdapter().getItemCount() == 10 && !text(row(vouchers, 0), R.id.nomor).equals("No. " + code));
    }

    @Test
    public void dealsPageAndOpenDetailWithPreviewAndShare() throws Exception {
        MainActivity main = openMain(EMAIL);
        TabDealsFragment deals = tab(main, 2, TabDealsFragment.class);
        RecyclerView list = deals.getView().findViewById(R.id.recycler);
        // Deals page the same way as the wallet: ten on page 0, and twelve once the scroll to
        // position 9 loads page 1.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, deals.getView().findViewById(R.id.notfound).getVisibility());
        layout(list);
        list.scrollToPosition(9);
        layout(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        row(list, 0).findViewById(R.id.thumbnail).performClick();
        // The click on the first deal's thumbnail starts DealsActivity, which is then built with
        // that intent to read the detail fields.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DealsActivity.class.getName(), intent.getComponent().getClassName());
        DealsActivity detail = Robolectric.buildActivity(DealsActivity.class, intent).setup().get();
        assertFalse(((TextView) detail.findViewById(R.id.title)).getText().toString().isEmpty());
        // The start-date text must end with two-digit, two-digit and four-digit groups separated
        // by " / ", after any label text.
        assertTrue(((TextView) detail.findViewById(R.id.awal)).getText().toString().matches(".* \\d\\d / \\d\\d / \\d{4}"));
        assertFalse(((TextView) detail.findViewById(R.id.detail)).getText().toString().isEmpty());

        // Tapping the header image is expected to show a preview dialog at once.
        detail.findViewById(R.id.header).performClick();
        assertTrue(latestDialog().isShowing());
        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app reads the picture through the app's content provider.
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        // Decoding a non-null bitmap shows the provider serves real image bytes, not just a
        // resolvable URI.
        try (InputStream in = detail.getContentResolver().openInputStream(picture)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void historyGroupsByDateNewestFirstAndOpensEarnLines() {
        MainActivity main = openMain(EMAIL);
        TabHistoryFragment history = tab(main, 3, TabHistoryFragment.class);
        RecyclerView list = history.getView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, history.getView().findViewById(R.id.notfound).getVisibility());

        RecyclerView.Adapter adapter = list.getAdapter();
        String previousDate = null;
        int transactions = 0;
        int earnRow = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = row(list, i);
            if (adapter.getItemViewType(i) == ListItem.TYPE_HEADER) {
                String date = text(row, R.id.header);
                // Header dates are compared as strings; a strictly greater previous value means
                // newest first with no repeated header, which holds only while the shown date
                // format sorts as text.
                if (previousDate != null) assertTrue(previousDate.compareTo(date) > 0);
                previousDate = date;
            } else {
                transactions++;
                // The first EARN row is remembered so its detail screen can be opened after
                // paging.
                if (earnRow < 0 && text(row, R.id.msg).equals("EARN")) earnRow = i;
            }
        }
        // Page 0 holds ten transactions; header rows are not counted.
        assertEquals(10, transactions);
        assertEquals(ListItem.TYPE_HEADER, adapter.getItemViewType(0));

        layout(list);
        list.scrollToPosition(adapter.getItemCount() - 1);
        layout(list);
        // The test first waits for the page=1 request itself, then for the merged list to hold 14
        // transactions, four more than page 0.
        waitFor(() -> LoyaltyServer.requests().stream().anyMatch(r -> r.contains("listbymember?page=1")));
        waitFor(() -> {
            int count = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == ListItem.TYPE_TRANSACTION) count++;
            return count == 14;
        });

        // earnRow was found before paging and is used after it, which relies on page 1 rows
        // landing after the rows of page 0.
        row(list, earnRow).findViewById(R.id.linearLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionViewActivity.class.getName(), intent.getComponent().getClassName());
        TransactionViewActivity view = Robolectric.buildActivity(TransactionViewActivity.class, intent).setup().get();
        RecyclerView lines = view.findViewById(R.id.recycler);
        assertTrue(lines.getAdapter().getItemCount() > 0);
        // The reference total is shown as an amount starting with "Rp ", and the first line of the
        // transaction must carry an item code.
        assertTrue(((TextView) view.findViewById(R.id.ref_total)).getText().toString().startsWith("Rp "));
        assertFalse(text(row(lines, 0), R.id.item_code).isEmpty());
    }

    @Test
    public void storeTabOpens() {
        MainActivity main = openMain(EMAIL);
        StoreFragment store = tab(main, 4, StoreFragment.class);
        // Only checks that the store tab shows the text_store string.
        assertEquals(main.getString(R.string.text_store), text(store.getView(), R.id.store_text));
    }
}
