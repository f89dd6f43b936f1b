/*
 * Computes one uniform scale from the page's offset and applies it to both axes, so pages shrink
 * without distortion.
 */
package com.solritra.MMDMR.card;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solritra.MMDMR.adapter.CardPagerAdapter;

/**
 * Shows the current card of a CardPagerAdapter at full size and its neighbours smaller.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9F;

    /** The pager and adapter it is installed for; scaling a page needs neither. */
    public CardPageTransformer(ViewPager viewPager, CardPagerAdapter adapter) {
    }

    @Override
    public void transformPage(View page, float position) {
        // The scale falls by 0.1 per page of distance and is clamped: position 0 gives 1.0, ±0.5
        // gives 0.95, and ±1 or beyond gives 0.9.
        float scale = 1 - (1 - MIN_SCALE) * Math.min(1, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
