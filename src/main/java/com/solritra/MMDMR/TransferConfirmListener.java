/*
 * Runs when the Yes button of the transfer confirmation is pressed, and submits the transfer with
 * the same amount and mode the quote request used.
 */
package com.solritra.MMDMR;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

class TransferConfirmListener implements Closure {

    final TransferDetailCallback transferDetailCallback;

    TransferConfirmListener(TransferDetailCallback transferDetailCallback) {
        this.transferDetailCallback = transferDetailCallback;
    }
    @Override
    public void exec() {
        transferDetailCallback.host.submitTransfer(transferDetailCallback.amount, transferDetailCallback.mode);
    }
}
