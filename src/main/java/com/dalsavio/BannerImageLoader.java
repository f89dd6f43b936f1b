/*
 * Lets the banner slider load each image through Picasso, which skips reading from its HTTP cache,
 * shows the given placeholder and error drawables, and scales the bitmap to fit the ImageView.
 */
package com.dalsavio;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import ss.com.bannerslider.ImageLoadingService;

public class BannerImageLoader implements ImageLoadingService {

    public BannerImageLoader(Context context) {
    }

    @Override
    public void loadImage(String url, int placeholder, int error, ImageView imageView) {
        Picasso.get()
                .load(url)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(placeholder)
                .error(error)
                .fit()
                .into(imageView);
    }
}
