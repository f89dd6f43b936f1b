// Stand-in for DxLoadingButton (com.github.StevenDXC:DxLoadingButton, not served here): a button
// that shows "..." and takes no taps while loading, stays disabled after a success until reset,
// and comes back with its own text after a failure or a reset.
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LoadingButton extends AppCompatButton {

    private CharSequence idleText;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        if (idleText == null) {
            idleText = getText();
        }
        setEnabled(false);
        // Shows "..." where DxLoadingButton shrinks the button into a spinning circle.
        setText("...");
    }

    public void loadingSuccessful() {
        restoreText();
        setEnabled(false);
    }

    public void loadingFailed() {
        reset();
    }

    public void reset() {
        restoreText();
        setEnabled(true);
    }

    private void restoreText() {
        if (idleText != null) {
            setText(idleText);
            idleText = null;
        }
    }
}
