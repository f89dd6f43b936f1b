/*
 * After every layout pass, reads the visible window frame and reports to the listener how far that
 * frame falls short of the root view's height. The shortfall is measured after subtracting the
 * status bar height that ScreenMetrics holds. No listener means no measurement.
 */
package com.dalsavio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalsavio.ScreenMetrics;

/**
 * The chat's root layout: after each layout pass it tells the listener how many pixels of the
 * screen the soft keyboard covers (0 when it is hidden).
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    public SizeChangeListener listener;
    private final Rect visible = new Rect();

    public interface SizeChangeListener {
        void onSizeChanged(int keyboardHeight);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listener != null) {
            getWindowVisibleDisplayFrame(visible);
            // With a root of 1920, a status bar of 60 and a visible frame of 1860, the result is
            // 0; if the frame shrinks to 1060, the result is 800.
            int covered = getRootView().getHeight() - ScreenMetrics.statusBarHeight - visible.height();
            // Clamped at 0, so a frame taller than expected never reports a negative height.
            listener.onSizeChanged(Math.max(covered, 0));
        }
    }
}
