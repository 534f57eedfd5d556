/*
 * Drives a RecyclerView that mixes date header rows and transaction rows from one list of ListItem
 * entries. getItemViewType reads each entry's getType, onCreateViewHolder inflates the matching
 * card layout, and onBindViewHolder casts both the entry and the holder to that same kind before
 * filling the views. Transaction rows read their document number, store and description from a
 * different reference object depending on the transaction type string. Tapping a REDEEM or EARN
 * row opens TransactionViewActivity with that row's reference serialized to JSON through the
 * application's Gson.
 */
package com.rallalin.clspsm.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;

import java.util.Collections;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListItem> items = Collections.emptyList();
    private Context mContext;
    private clsApplication app;

    public HistoryAdapter(Context mContext, List<ListItem> items, clsApplication app) {
        // The caller's list itself is stored, not a copy, so later changes to it show up here once
        // the RecyclerView is notified.
        this.items = items;
        this.mContext = mContext;
        this.app = app;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // viewType comes from getItemViewType, so it is one of the ListItem constants; any other
        // value fails fast with an exception.
        switch (viewType) {
            case ListItem.TYPE_HEADER: {
                View view = inflater.inflate(R.layout.history_date_card, viewGroup, false);
                return new HeaderViewHolder(view);
            }
            case ListItem.TYPE_TRANSACTION: {
                View view = inflater.inflate(R.layout.history_card, viewGroup, false);
                return new HistoryViewHolder(view);
            }
            default:
                throw new IllegalStateException("Unsupported item type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The casts below assume an entry reporting TYPE_HEADER is a DateItem and one reporting
        // TYPE_TRANSACTION is a TransactionItem; a mismatch throws ClassCastException.
        int type = getItemViewType(position);

        switch (type) {
            case ListItem.TYPE_HEADER: {
                final DateItem item = (DateItem) items.get(position);
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.tDate.setText(item.getTanggal());
                break;
            }
            case ListItem.TYPE_TRANSACTION: {
                final TransactionItem transItem = (TransactionItem) items.get(position);
                HistoryViewHolder historyHolder = (HistoryViewHolder) holder;

                // ADJUST rows take their fields from the adjustment reference and show the point
                // in grey with a plus sign.
                if (transItem.getTransaction().getType().equals("ADJUST")) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getAdjRef().getDocNum());
                    historyHolder.tMsgType.setText("ADJUST");
                    historyHolder.tStore.setText(transItem.getTransaction().getAdjRef().getMerchant().getName());
                    historyHolder.tDescribe.setText(" -  " + transItem.getTransaction().getAdjRef().getRemarks());
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Abu_abu));
                    historyHolder.tPoint.setText("+" + transItem.getTransaction().getPoint());
                } else if (transItem.getTransaction().getType().equals("REDEEM") || transItem.getTransaction().getType().equals("EARN")) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getRef().getDocNum());
                    historyHolder.tMsgType.setText(transItem.getTransaction().getRef().getType());
                    historyHolder.tStore.setText(transItem.getTransaction().getRef().getClient().getMerchant().getName());
                    historyHolder.tDescribe.setText(" -  " + transItem.getTransaction().getRef().getClient().getDescription());

                    // REDEEM prints the point value as it is in red, while EARN prefixes "+", so
                    // an earned point of 50 shows as "+50".
                    if (transItem.getTransaction().getType().equals("REDEEM")) {
                        historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Red));
                        historyHolder.tPoint.setText(String.valueOf(transItem.getTransaction().getPoint()));
                    } else {
                        historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                        historyHolder.tPoint.setText("+" + transItem.getTransaction().getPoint());
                    }
                }  else if (transItem.getTransaction().getType().equals("BONUS")) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getBonusRef().getDocNum());
                    historyHolder.tMsgType.setText("BONUS");
                    historyHolder.tStore.setText(transItem.getTransaction().getBonusRef().getMerchant().getName());
                    historyHolder.tDescribe.setText(" -  " + transItem.getTransaction().getBonusRef().getRemarks());
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Abu_abu));
                    historyHolder.tPoint.setText("+" + transItem.getTransaction().getPoint());
                } else if (transItem.getTransaction().getType().equals("EXPIRED")) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getExpPointRef().getDocNum());
                    historyHolder.tMsgType.setText("EXPIRED");
                    historyHolder.tStore.setText(" - ");

                    historyHolder.tDescribe.setText(" -  " );
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Red));
                    historyHolder.tPoint.setText(String.valueOf(transItem.getTransaction().getPoint()));
                }
                // The listener is replaced on every bind, so a recycled holder always acts on the
                // item it currently shows; only REDEEM and EARN rows navigate, and taps on the
                // other types do nothing.
                historyHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (transItem.getTransaction().getType().equals("REDEEM") || transItem.getTransaction().getType().equals("EARN")) {
                            Intent intent = new Intent(mContext, TransactionViewActivity.class);
                            // The reference travels as a JSON string under the key "ref", which
                            // TransactionViewActivity parses back into a Reference.
                            intent.putExtra("ref", app.getGson().toJson(transItem.getTransaction().getRef()));
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Caches the date text view of a header card so binding does not search the layout again.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tDate;

        HeaderViewHolder(View view) {
            super(view);
            tDate = view.findViewById(R.id.header);
        }
    }

    /**
     * Caches the views of a transaction card; mLinearLayout is the area that receives taps.
     */
    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tNoTrax;
        private TextView tMsgType;
        private TextView tPoint;
        private TextView tStore;
        private TextView tDescribe;
        private LinearLayout mLinearLayout;

        HistoryViewHolder(View view) {
            super(view);
            tNoTrax = view.findViewById(R.id.notrax);
            tMsgType = view.findViewById(R.id.msg);
            tPoint = view.findViewById(R.id.point);
            tStore = view.findViewById(R.id.store);
            tDescribe = view.findViewById(R.id.desc);
            mLinearLayout = view.findViewById(R.id.linearLayout);
        }
    }
}
