/*
 * Feeds a list of Advert objects to a banner slider, where the slide count is the list size and
 * each slide shows the image path of the advert at its position.
 */
package com.rallalin.clspsm.advert;

import android.util.Log;

import com.rallalin.clspsm.model.Advert;

import java.util.List;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class AdvertAdapter extends SliderAdapter {

    private List<Advert> mAdvertList;

    public AdvertAdapter(List<Advert> mAdvertList) {
        this.mAdvertList = mAdvertList;
    }

    @Override
    public int getItemCount() {
        return mAdvertList.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
        // Any exception while binding, such as an out-of-range position, is logged rather than
        // thrown, and that slide stays unbound.
        try {
            imageSlideViewHolder.bindImageSlide(mAdvertList.get(position).getImagePath());
        } catch (Exception e) {
            Log.e(getClass().getName(), "exception", e);
        }
    }
}
