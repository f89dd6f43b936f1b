/*
 * Handles the reply to the wallet BalanceRequest from payWithWallet, judging it by ApiResponse's
 * static status rather than the response string. On "0" it fills the given builder, broadcasts a
 * balance update, and shows a dialog whose OK button calls onPaymentSuccess. Otherwise it calls
 * onWalletSelected(0) on the host and shows the status message as an error.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.dalsavio.listener.HomeActivityHost;

class WalletResponseListener implements ApiCallback {

    final AlertDialog.Builder builder;
    final Context context;

    /**
     * outer is not kept; context must implement HomeActivityHost, because the failure branch and
     * OkDismissListener cast it.
     */
    WalletResponseListener(BaseActivity outer, AlertDialog.Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        if (ApiResponse.getStatusCode().equals("0")) {
            builder.setTitle(R.string.app_name);
            builder.setMessage(ApiResponse.getStatusMessage());
            builder.setPositiveButton("OK", new OkDismissListener(this));
            BasePage.broadcastBalanceUpdate(this.context);

            builder.show();
        } else {
            ((HomeActivityHost) this.context).onWalletSelected(0);
            BasePage.showErrorDialog(this.context, ApiResponse.getStatusMessage(), R.drawable.error);
        }
    }
}
