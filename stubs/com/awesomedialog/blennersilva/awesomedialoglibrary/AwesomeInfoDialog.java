// Stand-in for AwesomeDialog's info dialog (com.github.blennerSilva:AwesomeDialog, not served
// here): positive and negative buttons. See AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

/**
 * Places a negative button before a positive one, each hidden until it is given text; unlike the
 * library's info dialog, it has no neutral button.
 */
public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    private final Button negative;
    private final Button positive;

    public AwesomeInfoDialog(Context context) {
        super(context);
        negative = addButton();
        positive = addButton();
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) {
        setText(positive, text);
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) {
        setBackgroundColor(positive, colorRes);
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) {
        setTextColor(positive, colorRes);
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonClick(Closure closure) {
        setClick(positive, closure);
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonText(String text) {
        setText(negative, text);
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) {
        setBackgroundColor(negative, colorRes);
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) {
        setTextColor(negative, colorRes);
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonClick(Closure closure) {
        setClick(negative, closure);
        return this;
    }
}
