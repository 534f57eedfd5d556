// Stand-in for the banner slider library (ss.com.bannerslider), written from the app's calls.
package ss.com.bannerslider;

import android.widget.ImageView;

/** Loads slide images into their views; given once to {@link Slider#init}. */
public interface ImageLoadingService {

    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
