// Stand-in for the banner slider library (ss.com.bannerslider), written from the app's calls.
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/** Supplies a slider's slides: how many there are, and how to bind each one. */
public abstract class SliderAdapter {

    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder viewHolder);
}
