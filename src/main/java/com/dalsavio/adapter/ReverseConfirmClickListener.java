/*
 * Handles the confirm button of the top-up reversal dialog. It keeps the adapter, the row's item
 * and the remarks captured when the dialog was built. On click it dismisses the dialog and passes
 * the order id and remarks to ReverseMoneyAdapter.reverseTopup.
 */
package com.dalsavio.adapter;

import android.content.DialogInterface;

import com.norvalia.model.TopupOrderItem;

/**
 * Positive button of the reverse confirmation: reverses the row's top-up with the remarks typed.
 */
class ReverseConfirmClickListener implements DialogInterface.OnClickListener {
    final ReverseMoneyAdapter adapter;
    final TopupOrderItem item;
    /**
     * Fixed when the listener is created, so only the remarks captured then are sent.
     */
    final String remarks;

    ReverseConfirmClickListener(ReverseMoneyAdapter adapter, TopupOrderItem item, String remarks) {
        this.adapter = adapter;
        this.item = item;
        this.remarks = remarks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        adapter.reverseTopup(item.getOrderId(), remarks);
    }
}
