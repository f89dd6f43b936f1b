// Stand-in for InfiniteCycleViewPager's horizontal pager (com.github.devlight:infinitecycleviewpager,
// not served here): a ViewPager whose pages shrink from the maximum scale at the centre to the
// minimum scale one page away, with the transform listener called around each page's transform.
// Scroll duration, interpolator, medium scaling and the scale offsets are only kept.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

/**
 * The library's pager cycles its pages endlessly, but this stub is a plain ViewPager, so paging
 * stops at the first and last page.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    private int scrollDuration;
    private Interpolator interpolator;
    private boolean mediumScaled;
    private float maxPageScale = 1.0F;
    private float minPageScale = 1.0F;
    private float centerPageScaleOffset;
    private float minPageScaleOffset;
    private OnInfiniteCyclePageTransformListener transformListener;

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (transformListener != null) {
                    transformListener.onPreTransform(page, position);
                }
                float distance = Math.min(1.0F, Math.abs(position));
                float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                if (transformListener != null) {
                    transformListener.onPostTransform(page, position);
                }
            }
        });
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setMediumScaled(boolean mediumScaled) {
        this.mediumScaled = mediumScaled;
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        this.centerPageScaleOffset = centerPageScaleOffset;
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        this.minPageScaleOffset = minPageScaleOffset;
    }

    public void setOnInfiniteCyclePageTransformListener(OnInfiniteCyclePageTransformListener listener) {
        this.transformListener = listener;
    }
}
