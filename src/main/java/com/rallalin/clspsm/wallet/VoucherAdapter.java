/*
 * Lists vouchers as cards showing code, expiry date and formatted amount, and opens a full-width
 * barcode dialog for a voucher's code when its thumbnail is tapped. Each holder keeps its own date
 * formatter. The adapter reads the money format from the application object it gets in the
 * constructor, so the context passed in must come from a clsApplication. Vouchers map one to one
 * onto rows that all use a single layout.
 */
package com.rallalin.clspsm.wallet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.BarcodeDialog;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.Voucher;

import java.text.SimpleDateFormat;
import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.MyViewHolder> {
    private Context mContext;
    private List<Voucher> voucherList;
    private clsApplication app;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        private TextView amount, nomor, exp, nominal;
        /**
         * Each holder owns its formatter, which prints the expiry as day/month/four-digit year.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            amount = view.findViewById(R.id.amount);
            nomor = view.findViewById(R.id.nomor);
            exp = view.findViewById(R.id.exp);
            nominal = view.findViewById(R.id.nominal);

            // The amount uses default uniform autosizing, while the three smaller fields are
            // bounded to 4–14 dp in 1 dp steps.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(amount, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nomor, 4, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(exp, 4, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nominal, 4, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }


    public VoucherAdapter(Context mContext, List<Voucher> voucherList) {
        this.mContext = mContext;
        this.voucherList = voucherList;

        // This cast throws ClassCastException unless the application context is a clsApplication.
        app = (clsApplication) mContext.getApplicationContext();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voucher_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Voucher voucher = voucherList.get(position);
        holder.nomor.setText("No. " + voucher.getCode());
        // getActiveUntil must return a date; the formatter cannot format null.
        holder.exp.setText("Exp. " + holder.sdf.format(voucher.getActiveUntil()));
        holder.amount.setText(app.getMoneyFormat().format(voucher.getAmount()));

        // The listener keeps the voucher bound at this position, and rebinding replaces it, so a
        // recycled card always opens its current voucher.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeDialog dialog = new BarcodeDialog(mContext, voucher.getCode());
                // A transparent window background leaves only the dialog's own layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The window's current attributes are copied first so that only the width changes.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;

                dialog.show();
                // The attributes are applied after show(), so the full width replaces the size the
                // window had when it was shown.
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }
}
