/*
 * Shows each promotion's banner as a tappable card in a RecyclerView. Binding loads the banner
 * image into the card. A tap serializes that Deals to JSON and opens DealsActivity with it as the
 * "promo" extra.
 */
package com.rallalin.clspsm.promo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.Deals;

import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.MyViewHolder>{
    private Context mContext;
    private List<Deals> dealsList;
    private clsApplication app;

    /**
     * Holds the banner ImageView of one deals_card row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public DealsAdapter(Context mContext, List<Deals> dealsList, clsApplication app) {
        this.mContext = mContext;
        this.dealsList = dealsList;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deals_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's Deals.
        final Deals deals = dealsList.get(position);

        // Bypasses both Glide caches, so every bind loads the banner again, and sizes it to 648 by
        // 247 pixels before fitting it into the view.
        Glide.with(mContext)
            .load(deals.getImageBannerPath())
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .override(648, 247)
            .fitCenter()
            .placeholder(R.drawable.deals_default)
            .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DealsActivity.class);
                // DealsActivity finds a "promo" string other than a single space and parses it
                // back with the same app Gson.
                intent.putExtra("promo", app.getGson().toJson(deals));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() { return dealsList.size(); }
}
