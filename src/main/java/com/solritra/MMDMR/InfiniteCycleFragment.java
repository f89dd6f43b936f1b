/*
 * Shows a horizontally cycling pager of pages supplied by HorizontalPagerAdapter. onCreateView
 * inflates the layout, and onViewCreated, which runs after it, finds the pager in that layout and
 * sets its adapter, scroll animation and page scaling.
 */
package com.solritra.MMDMR;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gigamole.infinitecycleviewpager.OnInfiniteCyclePageTransformListener;
import com.solritra.MMDMR.adapter.HorizontalPagerAdapter;

public class InfiniteCycleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_horizontal, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final HorizontalInfiniteCycleViewPager hicvp =
                (HorizontalInfiniteCycleViewPager) view.findViewById(IdRes.hicvp);
        hicvp.setAdapter(new HorizontalPagerAdapter(getContext()));
        // Each page change scrolls for 300 milliseconds using the overshoot interpolator set next,
        // so the motion passes its target slightly and settles back.
        hicvp.setScrollDuration(300);
        hicvp.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
        hicvp.setMediumScaled(false);
        // The centred page is drawn at 0.8 of full size and the outer pages at 0.5, with medium
        // scaling turned off just above.
        hicvp.setMaxPageScale(0.8F);
        hicvp.setMinPageScale(0.5F);
        hicvp.setCenterPageScaleOffset(30.0F);
        hicvp.setMinPageScaleOffset(5.0F);
        hicvp.setOnInfiniteCyclePageTransformListener(new OnInfiniteCyclePageTransformListener() {
            @Override
            public void onPostTransform(View page, float position) {

            }

            @Override
            public void onPreTransform(View page, float position) {

            }
        });
    }
}
