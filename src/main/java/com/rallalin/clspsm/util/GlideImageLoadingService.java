/*
 * Lets the banner slider library load its images through Glide, from a URL or a resource id,
 * scaled with fitCenter, and optionally with placeholder and error drawables.
 */
package com.rallalin.clspsm.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ss.com.bannerslider.ImageLoadingService;

public class GlideImageLoadingService implements ImageLoadingService {

    public Context context;

    public GlideImageLoadingService(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        // Glide is bound to the target view's context rather than the stored one.
        Glide.with(imageView.getContext()).load(url).fitCenter().into(imageView);
    }

    @Override
    public void loadImage(int resource, ImageView imageView) {
        Glide.with(imageView.getContext()).load(resource).fitCenter().into(imageView);
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        // placeHolder shows while the URL loads; errorDrawable replaces it if the load fails.
        Glide.with(imageView.getContext()).load(url).fitCenter().placeholder(placeHolder).error(errorDrawable).into(imageView);
    }
}
