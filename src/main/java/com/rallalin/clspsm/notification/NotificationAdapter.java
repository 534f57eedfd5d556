/*
 * Shows a mixed list of date headers and notification entries in a RecyclerView. For each
 * position, getItemViewType asks the item for its type code. RecyclerView passes that code to
 * onCreateViewHolder, which inflates the matching card and holder. It also reaches
 * onBindViewHolder, which casts the item and holder by the same code and fills in the text. The
 * casts hold only while every item's type code matches its class.
 */
package com.rallalin.clspsm.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.R;

import java.util.Collections;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this default; the adapter keeps the caller's list object itself,
     * not a copy.
     */
    private List<ListItemNotification> items = Collections.emptyList();
    private Context mContext;

    public NotificationAdapter(Context context, List<ListItemNotification> items) {
        this.items = items;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // A type code other than the two known ones throws here, so a new subclass needs its own
        // case before it can appear in the list.
        switch (type) {
            case ListItemNotification.TYPE_NOTIFICATION:
                View v1 = inflater.inflate(R.layout.notification_card, viewGroup, false);
                viewHolder = new NotificationViewHolder(v1);
                break;
            case ListItemNotification.TYPE_DATE:
                View v2 = inflater.inflate(R.layout.notification_date_card, viewGroup, false);
                viewHolder = new HeaderViewHolder(v2);
                break;
            default:
                throw new IllegalStateException("Unsupported item type");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Re-reads the type from the item at this position, so the casts below depend on the
        // holder having been created for that same code.
        int type = getItemViewType(position);

        switch (type) {
            case ListItemNotification.TYPE_NOTIFICATION:
                NotificationItem notificationItem = (NotificationItem) items.get(position);
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
                notificationViewHolder.mDescription.setText(notificationItem.getNews().getDescription());
                break;
            case ListItemNotification.TYPE_DATE:
                DateItemNotification dateItemNotification = (DateItemNotification) items.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.mDate.setText(dateItemNotification.getTanggal());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item, so a date header yields 0 and a notification yields 1.
        return items.get(position).getType();
    }

    // View Holder inner classes
    private static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView mDescription;

        NotificationViewHolder(View itemView) {
            super(itemView);
            mDescription = itemView.findViewById(R.id.desc);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mDate;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mDate = itemView.findViewById(R.id.header);
        }
    }
}
