// Stand-in for AwesomeDialog's error dialog (com.github.blennerSilva:AwesomeDialog, not served
// here): one button. See AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeErrorDialog extends AwesomeDialogBuilder<AwesomeErrorDialog> {

    private final Button button;

    public AwesomeErrorDialog(Context context) {
        super(context);
        button = addButton();
    }

    public AwesomeErrorDialog setButtonText(String text) {
        setText(button, text);
        return this;
    }

    public AwesomeErrorDialog setButtonBackgroundColor(int colorRes) {
        setBackgroundColor(button, colorRes);
        return this;
    }

    public AwesomeErrorDialog setErrorButtonClick(Closure closure) {
        setClick(button, closure);
        return this;
    }
}
