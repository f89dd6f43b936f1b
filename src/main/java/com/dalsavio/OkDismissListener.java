/*
 * Positive-button handler for the wallet payment success dialog: it closes the dialog and calls
 * onPaymentSuccess on the WalletResponseListener's context, which must implement HomeActivityHost.
 */
package com.dalsavio;

import android.content.DialogInterface;

import com.dalsavio.listener.HomeActivityHost;

class OkDismissListener implements DialogInterface.OnClickListener {

    final WalletResponseListener outer;

    OkDismissListener(WalletResponseListener outer) {
        this.outer = outer;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((HomeActivityHost) this.outer.context).onPaymentSuccess();
    }
}
