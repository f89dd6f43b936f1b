package com.solritra.MMDMR.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of the money-transfer home (InfiniteCycleFragment). Only the adapter is written so
 * far, with no pages, for the money-transfer home to compile; its pages open the money-transfer
 * screens, which don't compile yet.
 */
public class HorizontalPagerAdapter extends PagerAdapter {

    private final Context context;

    public HorizontalPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
