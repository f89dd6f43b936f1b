// Stand-in for AwesomeDialog's success dialog (com.github.blennerSilva:AwesomeDialog, not served
// here): one positive button. See AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeSuccessDialog extends AwesomeDialogBuilder<AwesomeSuccessDialog> {

    private final Button positive;

    public AwesomeSuccessDialog(Context context) {
        super(context);
        positive = addButton();
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        setText(positive, text);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorRes) {
        setBackgroundColor(positive, colorRes);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int colorRes) {
        setTextColor(positive, colorRes);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) {
        setClick(positive, closure);
        return this;
    }
}
