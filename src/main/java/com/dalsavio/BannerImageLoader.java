package com.dalsavio;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.q;

import ss.com.bannerslider.b_2;

public class BannerImageLoader implements b_2 {

    public BannerImageLoader(Context context) {
    }

    /**
     * Each call hands url to Picasso for imageView, passing the placeholder and error ids on as
     * given.
     */
    @Override
    public void a(String url, int placeholder, int error, ImageView imageView) {
        Picasso.get()
                .load(url)
                .k(q.NO_CACHE)
                .m(placeholder)
                .e(error)
                .f()
                .into(imageView);
    }
}
