/*
 * Feeds a RecyclerView with member cards, and shows a single placeholder row when the list is
 * empty. getItemCount and getItemViewType both test the list size, so an empty list yields exactly
 * one row of view type -1. onCreateViewHolder maps that type to a blank holder and
 * ListCard.CARD_PLANET_SURF to a card holder. onBindViewHolder switches on the same type: it
 * either makes the placeholder's tap open AddMemberCardActivity or fills in the member's name and
 * a grouped card number. Any other item type makes onCreateViewHolder throw.
 */
package com.rallalin.clspsm.wallet;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.R;
import com.rallalin.clspsm.model.CardItem;
import com.rallalin.clspsm.model.ListCard;

import java.util.Collections;
import java.util.List;

public class MemberCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this default with its argument, and getItemCount and
     * getItemViewType call size() on it, so the list passed in must not be null.
     */
    private List<ListCard> items = Collections.emptyList();

    public MemberCardAdapter(Context mContext, List<ListCard> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            // Type -1 is produced only by getItemViewType when items is empty, so this holder
            // appears as the lone row of an empty list.
            case -1: {
                View v = inflater.inflate(R.layout.blank_card, parent, false);
                viewHolder = new BlankViewHolder(v);
                break;
            }
            case ListCard.CARD_PLANET_SURF: {
                View v = inflater.inflate(R.layout.ps_group_card, parent, false);
                viewHolder = new PSViewHolder(v);
                break;
            }

            default:
                throw new IllegalStateException("Unsupported item type");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {

            case -1:
                ((BlankViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AddMemberCardActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case ListCard.CARD_PLANET_SURF:
                // The cast requires every item whose type is CARD_PLANET_SURF to be a CardItem,
                // otherwise a ClassCastException is thrown here.
                CardItem psItem = (CardItem) items.get(position);
                ((PSViewHolder)holder).nama.setText(psItem.getMember().getFullName());

                // Numbers longer than 12 characters are split into groups of four with the rest in
                // the last group, e.g. "1234567890123456" becomes "1234 - 5678 - 9012 - 3456" and
                // "1234567890123" becomes "1234 - 5678 - 9012 - 3". Numbers of 12 or fewer
                // characters are shown unchanged.
                if (psItem.getMemberCard().getCardNo().length() > 12) {
                    ((PSViewHolder)holder).nomor.setText(psItem.getMemberCard().getCardNo().substring(0,4) + " - "
                            + psItem.getMemberCard().getCardNo().substring(4,8) + " - "
                            + psItem.getMemberCard().getCardNo().substring(8,12) + " - "
                            + psItem.getMemberCard().getCardNo().substring(12));
                } else {
                    ((PSViewHolder)holder).nomor.setText(psItem.getMemberCard().getCardNo());
                }

                break;

        }

    }

    @Override
    public int getItemCount() {
        if (items.size() == 0) {
            // Reporting one row for an empty list is what gives the placeholder a position to be
            // bound at.
            return 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return -1;
        } else {
            // Each item decides its own view type, which must match a case in onCreateViewHolder.
            ListCard item = items.get(position);
            return item.getType();
        }
    }

    private static class PSViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        private TextView nomor;
        private TextView nama;

        PSViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            nomor = itemView.findViewById(R.id.nomor);
            nama = itemView.findViewById(R.id.nama);
            // Uniform autosizing from 8 to 24 dp in 1 dp steps shrinks long names and numbers to
            // fit the card.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nomor, 8, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nama, 8, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    private static class BlankViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        private TextView textMessage;

        BlankViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnailblank);
            textMessage = itemView.findViewById(R.id.tap);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textMessage, 8, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }
}
