package com.solritra.MMDMR;

import c.c.a.a.j.a_2;

/**
 * Confirmation Yes sends the transfer that was just quoted, with that quote's amount and mode.
 */
class TransferConfirmListener implements a_2 {

    final TransferDetailCallback transferDetailCallback;

    TransferConfirmListener(TransferDetailCallback transferDetailCallback) {
        this.transferDetailCallback = transferDetailCallback;
    }
    @Override
    public void a() {
        transferDetailCallback.host.submitTransfer(transferDetailCallback.amount, transferDetailCallback.mode);
    }
}
