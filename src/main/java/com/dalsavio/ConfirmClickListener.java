/*
 * Handles CONFIRM on the transfer quote dialog by closing it and sending the confirm request
 * through the callback's wallet.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final TransferCallback callback;

    ConfirmClickListener(TransferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
        dialogInterface.dismiss();
        this.callback.wallet.confirmTransfer(String.valueOf(this.callback.amount));
    }
}
