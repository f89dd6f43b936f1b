/*
 * Dialog button handler that only dismisses the dialog it was clicked in; it holds no state.
 */
package com.dalsavio.adapter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(ReverseMoneyAdapter reverseMoneyAdapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
