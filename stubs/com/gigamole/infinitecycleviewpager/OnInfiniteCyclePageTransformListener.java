// Stand-in for InfiniteCycleViewPager's transform listener (com.github.devlight:infinitecycleviewpager,
// not served here). See HorizontalInfiniteCycleViewPager.
package com.gigamole.infinitecycleviewpager;

import android.view.View;

public interface OnInfiniteCyclePageTransformListener {
    void onPreTransform(View page, float position);

    void onPostTransform(View page, float position);
}
