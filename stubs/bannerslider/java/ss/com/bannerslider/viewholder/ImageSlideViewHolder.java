// Stand-in for the banner slider library (ss.com.bannerslider), written from the app's calls.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.ImageLoadingService;

/** Wraps the ImageView of the slide being shown. */
public class ImageSlideViewHolder {

    private final ImageView imageView;
    private final ImageLoadingService imageLoadingService;

    /** Made by the Slider for each bind; the service is the one given to Slider.init (may be null). */
    public ImageSlideViewHolder(ImageView imageView, ImageLoadingService imageLoadingService) {
        this.imageView = imageView;
        this.imageLoadingService = imageLoadingService;
    }

    /** Loads the image at imageUrl into the slide through the slider's ImageLoadingService. */
    public void bindImageSlide(String imageUrl) {
        if (imageLoadingService == null) {
            throw new IllegalStateException("Slider.init(ImageLoadingService) has not been called");
        }
        imageLoadingService.loadImage(imageUrl, imageView);
    }
}
