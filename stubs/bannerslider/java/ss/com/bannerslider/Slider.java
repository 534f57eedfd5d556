// Stand-in for the banner slider library (ss.com.bannerslider), written from the app's calls.
package ss.com.bannerslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Shows its adapter's slides one at a time in a single full-size ImageView. When the interval is
 * positive and there is more than one slide, it advances every interval ms while attached to a
 * window; after the last slide it wraps to the first only when loopSlides is set, else it stops.
 */
public class Slider extends FrameLayout {

    private static ImageLoadingService imageLoadingService;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showNextSlide();
        }
    };

    private ImageView imageView;
    private SliderAdapter adapter;
    private int interval;
    private boolean loopSlides;
    private int position;
    private boolean attached;

    public Slider(Context context) {
        super(context);
        setUp(context);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    /** Keeps the loading service used by every slider to load slide images. */
    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public void setAdapter(SliderAdapter adapter) {
        this.adapter = adapter;
        position = 0;
        bindCurrentSlide();
        restartTimer();
    }

    public void setInterval(int millis) {
        interval = millis;
        restartTimer();
    }

    public void setLoopSlides(boolean loopSlides) {
        this.loopSlides = loopSlides;
        restartTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void setUp(Context context) {
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void bindCurrentSlide() {
        // The previous slide's image is cleared so a slide the adapter leaves unbound shows nothing.
        imageView.setImageDrawable(null);
        int count = itemCount();
        if (count == 0) {
            return;
        }
        if (position >= count) {
            position = 0;
        }
        adapter.onBindImageSlide(position, new ImageSlideViewHolder(imageView, imageLoadingService));
    }

    private void showNextSlide() {
        int count = itemCount();
        if (count <= 1) {
            return;
        }
        int next = position + 1;
        if (next >= count) {
            if (!loopSlides) {
                return;
            }
            next = 0;
        }
        position = next;
        bindCurrentSlide();
        restartTimer();
    }

    private void restartTimer() {
        handler.removeCallbacks(advance);
        int count = itemCount();
        if (attached && interval > 0 && count > 1 && (loopSlides || position < count - 1)) {
            handler.postDelayed(advance, interval);
        }
    }
}
