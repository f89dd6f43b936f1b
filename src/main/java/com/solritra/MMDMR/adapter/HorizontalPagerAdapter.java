/*
 * Builds a fixed pager from three parallel arrays: position i takes its title, icon and target
 * screen from index i. A tap on a page starts that screen with a slide transition.
 */
package com.solritra.MMDMR.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.solritra.MMDMR.AnimationRes;
import com.solritra.MMDMR.MMMTReport;
import com.solritra.MMDMR.MMMTSend;
import com.solritra.MMDMR.R;

/**
 * The pages of the money-transfer home (InfiniteCycleFragment): send money and the transfer
 * report, each opening its screen on a tap.
 */
public class HorizontalPagerAdapter extends PagerAdapter {

    /**
     * TITLES, ICONS and SCREENS must keep the same length and order. getCount reads only SCREENS,
     * so a shorter TITLES or ICONS array would throw in instantiateItem. Position 0 opens MMMTSend
     * and position 1 opens MMMTReport.
     */
    private static final int[] TITLES = {R.string.ip_send_money, R.string.ip_report};
    private static final int[] ICONS = {R.drawable.ic_topuptransfer, R.drawable.ic_rechargereport};
    private static final Class<?>[] SCREENS = {MMMTSend.class, MMMTReport.class};

    private final Context context;

    public HorizontalPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SCREENS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.mm_home_page_item, container, false);
        ((ImageView) view.findViewById(R.id.img_item)).setImageResource(ICONS[position]);
        ((TextView) view.findViewById(R.id.txt_item)).setText(TITLES[position]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final position. The cast on the next line needs the
                // context to be an Activity, so this adapter must be built with one.
                context.startActivity(new Intent(context, SCREENS[position]));
                ((Activity) context).overridePendingTransition(AnimationRes.pull_in_right, AnimationRes.push_out_left);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
