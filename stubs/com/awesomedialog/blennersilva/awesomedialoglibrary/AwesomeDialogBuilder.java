// Stand-in for AwesomeDialog's common builder (com.github.blennerSilva:AwesomeDialog, not served
// here): a plain dialog built in code with an icon in a coloured circle, a title, a message and a
// row of buttons. Colours are colour resource ids. A button click closes the dialog and runs its
// Closure.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    private final Dialog dialog;
    private final ImageView icon;
    private final GradientDrawable circle;
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttons;

    public AwesomeDialogBuilder(Context context) {
        this.context = context;
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        icon = new ImageView(context);
        icon.setBackground(circle);
        icon.setPadding(pad, pad, pad, pad);
        root.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));

        title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad / 2);
        root.addView(title);

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(int titleRes) {
        title.setText(titleRes);
        return self();
    }

    public T setTitle(CharSequence text) {
        title.setText(text);
        return self();
    }

    public T setMessage(CharSequence text) {
        message.setText(text);
        return self();
    }

    public T setColoredCircle(int colorRes) {
        circle.setColor(color(colorRes));
        return self();
    }

    public T setDialogIconAndColor(int iconRes, int colorRes) {
        icon.setImageResource(iconRes);
        icon.setColorFilter(color(colorRes));
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    /** Shows the dialog as wide as the screen allows (less the window's insets), as an AlertDialog. */
    public Dialog show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /** Adds a button, hidden until its text is set; a click closes the dialog. */
    protected Button addButton() {
        Button button = new Button(context);
        button.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(dp(4), 0, dp(4), 0);
        buttons.addView(button, params);
        setClick(button, null);
        return button;
    }

    protected void setText(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    protected void setBackgroundColor(Button button, int colorRes) {
        button.setBackgroundColor(color(colorRes));
    }

    protected void setTextColor(Button button, int colorRes) {
        button.setTextColor(color(colorRes));
    }

    protected void setClick(Button button, final Closure closure) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (closure != null) {
                    closure.exec();
                }
            }
        });
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
