/*
 * Routes both kinds of message to the inherited showErrorDialog, which shows them in the context
 * passed in; only the icon tells a success apart from an error.
 */
package com.solritra.MMDMR;

import android.content.Context;

import com.norvalia.BasePage;

/**
 * Base page of the money-transfer screens. Its messages take the context to show in, so an
 * instance made with new (as the screens and adapters do) can show them for any screen.
 */
public class MMBasePage extends BasePage {

    public void showErrorMessage(Context context, String message) {
        showErrorDialog(context, message, R.drawable.error);
    }

    public void showSuccessMessage(Context context, String message) {
        showErrorDialog(context, message, R.drawable.success);
    }
}
