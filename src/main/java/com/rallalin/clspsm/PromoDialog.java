/*
 * Builds a dialog from one Deals object: the title, a period line made from the start and end
 * dates, and the banner loaded by Glide. A default drawable is shown until the banner arrives.
 * Tapping the banner closes the dialog and starts DealsActivity with the deal serialized as JSON
 * under the "promo" extra.
 */
package com.rallalin.clspsm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallalin.clspsm.model.Deals;
import com.rallalin.clspsm.promo.DealsActivity;

import java.text.SimpleDateFormat;

/**
 * Untitled dialog for a promo push: banner, title and period. Tapping the banner opens the deal.
 */
public class PromoDialog extends Dialog {

    public PromoDialog(final Context context, final Deals deals) {
        super(context);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.promo_dialog);

        ImageView vBanner = findViewById(R.id.banner);
        TextView vTitle = findViewById(R.id.title);
        TextView vPeriod = findViewById(R.id.period);

        vTitle.setText(deals.getTitle());
        // Dates left unset by a failed parse leave the period empty.
        if (deals.getStartDate() != null && deals.getEndDate() != null) {
            // One format is used for both ends of the period, which are joined by " s/d ".
            SimpleDateFormat format = new SimpleDateFormat("dd / MM / yyyy");
            vPeriod.setText(format.format(deals.getStartDate()) + " s/d " + format.format(deals.getEndDate()));
        }
        Glide.with(context).load(deals.getImageBannerPath()).placeholder(R.drawable.deals_default)
                .fitCenter().into(vBanner);

        vBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The application context is cast to clsApplication to reach the shared Gson. The
                // receiving screen can then parse the JSON with the same date format.
                clsApplication app = (clsApplication) context.getApplicationContext();
                Intent intent = new Intent(context, DealsActivity.class);
                intent.putExtra("promo", app.getGson().toJson(deals));
                context.startActivity(intent);
            }
        });
    }
}
