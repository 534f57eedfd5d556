/*
 * Renders member cards in a home list, using one shared layout whose flipper shows either a filled
 * card or a blank placeholder. When the list is empty, getItemCount reports one row and
 * getItemViewType gives it type -1. onCreateViewHolder and onBindViewHolder then switch on that
 * type to build and fill the matching holder. Filled cards show the name, a grouped card number,
 * vouchers, points and their money value, and a tap opens a barcode dialog. The placeholder shows
 * zeros, and a tap opens the add-card screen.
 */
package com.rallalin.clspsm.beranda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.BarcodeDialog;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.CardItem;
import com.rallalin.clspsm.model.ListCard;
import com.rallalin.clspsm.wallet.AddMemberCardActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BerandaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the given list, which the adapter then reads in place
     * rather than copying.
     */
    private List<ListCard> items = Collections.emptyList();
    private Context mContext;
    /**
     * Supplies the money formatter used for the amount and expired-point texts.
     */
    private clsApplication app;

    public BerandaAdapter(Context context, List<ListCard> items, clsApplication app) {
        this.mContext = context;
        this.items = items;
        this.app = app;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (itemViewType) {
            case ListCard.CARD_PLANET_SURF:
                View v1 = inflater.inflate(R.layout.home_card, parent, false);
                viewHolder = new Card1ViewHolder(v1);
                break;
            case -1:
                // Placeholder card shown when the user has no member cards yet
                View v3 = inflater.inflate(R.layout.home_card, parent, false);
                viewHolder = new BlankViewHolder(v3);
                break;
            default:
                throw new IllegalStateException("Unsupported item type");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is read again for this position so that the casts below match the holder class
        // chosen in onCreateViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListCard.CARD_PLANET_SURF:
                // Items that report CARD_PLANET_SURF must be CardItem instances, or this cast
                // fails.
                final CardItem cardItem = (CardItem) items.get(position);
                Card1ViewHolder card1ViewHolder = (Card1ViewHolder) viewHolder;
                card1ViewHolder.nama.setText(cardItem.getMember().getFullName());
                // Numbers longer than 12 characters are split into groups of four joined by " - ",
                // with any remainder in the last group. So 1234567812345678 becomes 1234 - 5678 -
                // 1234 - 5678, and a 13-character number ends with a one-character group. Numbers
                // of 12 characters or fewer are shown unchanged.
                if (cardItem.getMemberCard().getCardNo().length() > 12)
                    card1ViewHolder.nomor.setText(cardItem.getMemberCard().getCardNo().substring(0, 4) + " - " + cardItem.getMemberCard().getCardNo().substring(4, 8) + " - " + cardItem.getMemberCard().getCardNo().substring(8, 12) + " - " + cardItem.getMemberCard().getCardNo().substring(12));
                else
                    card1ViewHolder.nomor.setText(cardItem.getMemberCard().getCardNo());

                card1ViewHolder.mVoucher.setText(String.valueOf(cardItem.getSummaryVoucher().getQuantity()));
                card1ViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(cardItem.getSummaryVoucher().getAmount()));
                card1ViewHolder.mPoin.setText(String.valueOf(cardItem.getMemberCard().getPoint()));
                card1ViewHolder.mAmountVoucher.setText(app.getMoneyFormat().format(cardItem.getSummaryVoucher().getAmount()));

                // A new listener is set on each bind, replacing the one left by whatever item this
                // recycled holder showed before.
                card1ViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BarcodeDialog dialog = new BarcodeDialog(mContext, cardItem.getMemberCard());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The dialog starts from its own current window attributes so that only
                        // the width changes, to match the parent; these attributes are applied
                        // after show().
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.show();
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                });

                try {
                    // Multiplied before dividing, so only the result is truncated. For example,
                    // 1000 per 3 points and 10 points gives 3333. A zero redeem point or a missing
                    // conversion throws and shows 0 instead.
                    long tempAmount = (cardItem.getConversion().getRedeemAmount().longValue() * cardItem.getMemberCard().getPoint()) / cardItem.getConversion().getRedeemPoint();
                    card1ViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(tempAmount));
                } catch (Exception ignored) {
                    card1ViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(0));
                }

                // The expiry block appears only when there are expiring points and a date for
                // them. The else branch hides it with INVISIBLE, which keeps its space in the
                // layout. It also resets the texts so a recycled holder does not keep the previous
                // card's values.
                if (cardItem.getMemberCard().getExpiredPoint() != 0 && cardItem.getMemberCard().getExpiredPointDate() != null) {
                    card1ViewHolder.mExpiredLayout.setVisibility(View.VISIBLE);
                    card1ViewHolder.mExpiredPoint.setText(mContext.getResources().getString(R.string.text_point, app.getMoneyFormat().format(cardItem.getMemberCard().getExpiredPoint())));
                    // The pattern gives day, abbreviated month and four-digit year in the device's
                    // default locale.
                    card1ViewHolder.mExpiredPointDate.setText(new SimpleDateFormat("dd MMM yyyy").format(cardItem.getMemberCard().getExpiredPointDate()));
                } else {
                    card1ViewHolder.mExpiredLayout.setVisibility(View.INVISIBLE);
                    card1ViewHolder.mExpiredPoint.setText(app.getMoneyFormat().format(0));
                    card1ViewHolder.mExpiredPointDate.setText(new SimpleDateFormat("dd MMM yyyy").format(new Date()));
                }
                break;
            case -1:
                BlankViewHolder blankViewHolder = (BlankViewHolder) viewHolder;
                // Tapping the placeholder opens the screen for adding a member card.
                blankViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, AddMemberCardActivity.class);
                        mContext.startActivity(intent);
                    }
                });

                // The zeros are set explicitly because this holder has no card data to read from.
                blankViewHolder.mVoucher.setText(String.valueOf(0));
                blankViewHolder.mAmountVoucher.setText(app.getMoneyFormat().format(0));
                blankViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(0));
                blankViewHolder.mPoin.setText(String.valueOf(0));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row so that the placeholder appears, and getItemViewType
        // returns -1 for that row.
        if (items.size() == 0) return 1;
        else return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value -1 is reserved for the placeholder, so no ListCard type may use it without
        // being mistaken for the blank card.
        if (items.size() == 0) return -1;
        else return items.get(position).getType();
    }

    /**
     * Holds the placeholder view. It sets up the thumbnail, the shared summary fields and the
     * auto-sized prompt text, but no name or number fields.
     */
    private static class BlankViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        private TextView mPoin, mVoucher, mAmountPoin, mAmountVoucher, mText1, mText2;
        private ViewFlipper viewFlipper;

        BlankViewHolder(View view) {
            super(view);
            viewFlipper = view.findViewById(R.id.vf);
            // Shows child 1 of the flipper, while Card1ViewHolder shows child 0 of the same
            // layout.
            viewFlipper.setDisplayedChild(1);
            thumbnail = view.findViewById(R.id.thumbnailblank);
            mPoin = view.findViewById(R.id.point);
            mAmountPoin = view.findViewById(R.id.amountpoint);
            mVoucher = view.findViewById(R.id.voucher);
            mAmountVoucher = view.findViewById(R.id.amountvoucher);
            mText1 = view.findViewById(R.id.tap);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mText1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        }
    }

    /**
     * Holds a filled member card's views, including the expiry block that onBindViewHolder shows
     * or hides.
     */
    private static class Card1ViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView nomor, nama, mPoin, mVoucher, mAmountPoin, mAmountVoucher, mExpiredPoint, mExpiredPointDate;
        private FrameLayout mExpiredLayout;
        private ViewFlipper viewFlipper;

        Card1ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            nomor = view.findViewById(R.id.nomor);
            nama = view.findViewById(R.id.nama);
            viewFlipper = view.findViewById(R.id.vf);
            viewFlipper.setDisplayedChild(0);
            mPoin = view.findViewById(R.id.point);
            mAmountPoin = view.findViewById(R.id.amountpoint);
            mVoucher = view.findViewById(R.id.voucher);
            mAmountVoucher = view.findViewById(R.id.amountvoucher);
            // Uniform auto-size shrinks the number and name text to fit their views instead of
            // clipping long values.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nomor, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nama, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            mExpiredLayout = view.findViewById(R.id.expired_layout);
            mExpiredPoint = view.findViewById(R.id.expired_point);
            mExpiredPointDate = view.findViewById(R.id.expired_date);
        }
    }
}
