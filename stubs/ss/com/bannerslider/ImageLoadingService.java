// Stand-in for Banner Slider's image loader hook (com.ss.bannerslider:bannerslider, not served
// here). See Slider.
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
