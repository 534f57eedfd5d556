/*
 * Lists the lines of one transaction reference, one card per RefLine. Each card shows the item
 * code, quantity, price, description and amount, and shows the tax, discount and note rows only
 * when they carry a value. Money values go through the application's money format with an "Rp "
 * prefix. The adapter keeps the list it is given and adds no items of its own.
 */
package com.rallalin.clspsm.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.RefLine;

import java.math.BigDecimal;
import java.util.List;

public class TransactionViewAdapter extends RecyclerView.Adapter<TransactionViewAdapter.MyViewHolder> {
    private Context mContext;
    private List<RefLine> refLines;
    private clsApplication app;

    public TransactionViewAdapter(Context mContext, List<RefLine> refLines, clsApplication app) {
        this.mContext = mContext;
        this.refLines = refLines;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.transaction_view_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RefLine refLine = refLines.get(position);
        holder.mItemCode.setText(refLine.getItemCode());
        holder.mQty.setText(String.valueOf(refLine.getQuantity()));
        holder.mPrice.setText("Rp ".concat(app.getMoneyFormat().format(refLine.getPrice())));
        // String.valueOf turns a null description into the text "null" instead of throwing.
        holder.mDescription.setText(String.valueOf(refLine.getItemDescription()));
        holder.mCost.setText("Rp ".concat(app.getMoneyFormat().format(refLine.getAmount())));

        // compareTo is used rather than equals because BigDecimal equals also compares scale: a
        // tax of 0.00 is not equal to 0 but compares as 0, so the row is still hidden. A nonzero
        // tax is shown as its plain string, so 1.50 stays "1.50".
        if (refLine.getTax().compareTo(new BigDecimal("0")) != 0) {
            holder.mLayoutTax.setVisibility(View.VISIBLE);
            holder.mTax.setText(String.valueOf(refLine.getTax()));
        } else {
            // Both branches set visibility because a recycled holder may still be showing the row
            // from an earlier line.
            holder.mLayoutTax.setVisibility(View.GONE);
        }

        // Same zero test as for tax, so a discount of 0 or 0.00 hides the discount row.
        if (refLine.getDiscount().compareTo(new BigDecimal("0")) != 0) {
            holder.mLayoutDiscount.setVisibility(View.VISIBLE);
            holder.mDiscount.setText(String.valueOf(refLine.getDiscount()));
        } else {
            holder.mLayoutDiscount.setVisibility(View.GONE);
        }

        // Only null hides the note row; an empty string still makes the row visible with no text.
        if (refLine.getNotes() != null) {
            holder.mLayoutNote.setVisibility(View.VISIBLE);
            holder.mNote.setText(refLine.getNotes());
        } else {
            holder.mLayoutNote.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return refLines.size();
    }

    /**
     * Caches the card's views; the three LinearLayouts wrap the optional tax, discount and note
     * rows that binding shows or hides.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mItemCode;
        private TextView mQty;
        private TextView mPrice;
        private TextView mDescription;
        private TextView mDiscount;
        private TextView mTax;
        private TextView mCost;
        private TextView mNote;
        private LinearLayout mLayoutDiscount;
        private LinearLayout mLayoutTax;
        private LinearLayout mLayoutNote;

        public MyViewHolder(View view) {
            super(view);
            mItemCode = view.findViewById(R.id.item_code);
            mQty = view.findViewById(R.id.salesline_qty);
            mPrice = view.findViewById(R.id.salesline_price);
            mDescription = view.findViewById(R.id.salesline_description);
            mDiscount = view.findViewById(R.id.salesline_discount);
            mTax = view.findViewById(R.id.salesline_panel_tax);
            mCost = view.findViewById(R.id.salesline_panel_cost);
            mNote = view.findViewById(R.id.salesline_note);
            mLayoutDiscount = view.findViewById(R.id.salesline_layout_discount);
            mLayoutTax = view.findViewById(R.id.salesline_layout_tax);
            mLayoutNote = view.findViewById(R.id.salesline_layout_note);
        }
    }
}
