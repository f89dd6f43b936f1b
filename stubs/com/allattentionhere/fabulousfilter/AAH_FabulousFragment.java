// Stand-in for FabulousFilter's fragment (com.allattentionhere:fabulousfilter, not served here): a
// material bottom sheet showing the view given to setMainContentView. closeFilter hands its result
// to Callbacks.onResult and closes the sheet; a sheet closed any other way hands on "swiped_down".
// The parent button is hidden while the sheet is open. Nothing is animated: the animation
// listener hears start and end at once, and the duration and the marked views are only kept.
package com.allattentionhere.fabulousfilter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AAH_FabulousFragment extends BottomSheetDialogFragment {

    public interface Callbacks {
        void onResult(Object result);
    }

    public interface AnimationListener {
        void onOpenAnimationStart();

        void onOpenAnimationEnd();

        void onCloseAnimationStart();

        void onCloseAnimationEnd();
    }

    private Callbacks callbacks;
    private AnimationListener animationListener;
    private int animationDuration;
    private int peekHeight;
    private View viewgroupStatic;
    private View viewMain;
    private View mainContentView;
    private ViewPager viewPager;
    private FloatingActionButton parentFab;
    private boolean resultSent;

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * The duration is only kept and never read here, since nothing is animated, whereas
     * FabulousFilter times its open and close animations by it.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /** In dp. */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setViewgroupStatic(View viewgroupStatic) {
        this.viewgroupStatic = viewgroupStatic;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setViewMain(View viewMain) {
        this.viewMain = viewMain;
    }

    public void setMainContentView(View mainContentView) {
        this.mainContentView = mainContentView;
    }

    public void setParentFab(FloatingActionButton parentFab) {
        this.parentFab = parentFab;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        resultSent = false;
        dialog.setContentView(mainContentView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog && peekHeight > 0) {
            ((BottomSheetDialog) dialog).getBehavior().setPeekHeight(
                    Math.round(peekHeight * getResources().getDisplayMetrics().density));
        }
        if (parentFab != null) {
            parentFab.hide();
        }
        // Open start and end are heard back to back here, since nothing is animated;
        // FabulousFilter calls them around its reveal animation.
        if (animationListener != null) {
            animationListener.onOpenAnimationStart();
            animationListener.onOpenAnimationEnd();
        }
    }

    public void closeFilter(Object result) {
        resultSent = true;
        if (callbacks != null) {
            callbacks.onResult(result);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (animationListener != null) {
            animationListener.onCloseAnimationStart();
            animationListener.onCloseAnimationEnd();
        }
        if (parentFab != null) {
            parentFab.show();
        }
        if (!resultSent && callbacks != null) {
            resultSent = true;
            callbacks.onResult("swiped_down");
        }
    }
}
