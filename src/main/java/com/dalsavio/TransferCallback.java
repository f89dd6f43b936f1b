/*
 * Receives the reply to the quote request that WalletTransfer.requestTransfer sends. On success it
 * builds a summary of the amount and the server's discount fields, stores it on the wallet, and
 * shows a confirmation dialog. That dialog's CONFIRM button goes through ConfirmClickListener to
 * WalletTransfer.confirmTransfer. An error status, a parse failure, an empty reply or a network
 * error each end in an error dialog instead.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;

import org.json.JSONObject;

class TransferCallback implements StringRequestListener {
    /**
     * Kept so the confirm step sends the amount that was quoted, not whatever the amount field
     * holds by then.
     */
    final double amount;
    final WalletTransfer wallet;

    TransferCallback(WalletTransfer walletTransfer, double amount) {
        this.wallet = walletTransfer;
        this.amount = amount;
    }

    @Override
    public void onError(ANError error) {
        if (error.getErrorCode() != 0) {
            Log.d("Marlo", "onError errorCode : " + error.getErrorCode());
            Log.d("Marlo", "onError errorBody : " + error.getErrorBody());
            Log.d("Marlo", "onError errorDetail : " + error.getErrorDetail());
        } else {
            Log.d("Marlo", "onError errorDetail : " + error.getErrorDetail());
        }
        // Both logging branches end in the same generic error dialog for the user.
        BasePage.showErrorDialog(this.wallet, this.wallet.getResources().getString(R.string.common_error), R.drawable.error);
    }

    @Override
    public void onResponse(String response) {
        if (!response.isEmpty()) {
            try {
                // The reply may wrap the JSON in other text, so only the span from the first '{'
                // to the last '}' is parsed. With no braces, substring throws and the catch shows
                // the generic error.
                JSONObject mrResp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                int statusCode = mrResp.getInt("STCODE");
                // Reached only once MRRESP and STCODE have parsed.
                BasePage.dismissProgressDialog();
                Log.d("Marlo", mrResp.toString());
                if (statusCode == 0) {
                    // On success STMSG is an object holding the discount fields DPER and DRS,
                    // shown as Disc(%) and Disc(Rs). On failure it is the error text read below.
                    JSONObject discount = mrResp.getJSONObject("STMSG");
                    StringBuilder message = new StringBuilder().append("Amount : ");
                    message.append(String.valueOf(this.amount)).append("\nDisc(%) : ").append(discount.getString("DPER"));
                    message.append("\nDisc(Rs) : ").append(discount.getString("DRS")).append("\nTransfer Amount : ").append(String.valueOf(this.amount)).append("\n");
                    this.wallet.message = message.toString();
                    this.wallet.confirmDialogBuilder = new AlertDialog.Builder(this.wallet);
                    this.wallet.confirmDialogBuilder.setTitle(R.string.app_name);
                    this.wallet.confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    this.wallet.confirmDialogBuilder.setMessage(this.wallet.message);
                    this.wallet.confirmDialogBuilder.setPositiveButton("CONFIRM", new ConfirmClickListener(this));
                    this.wallet.confirmDialogBuilder.setNegativeButton("CANCEL", (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    });
                    this.wallet.confirmDialogBuilder.setCancelable(false);
                    // The dialog cannot be dismissed by back or an outside touch, so it ends only
                    // through CONFIRM or CANCEL.
                    this.wallet.confirmDialogBuilder.show();
                    return;
                }
                BasePage.showErrorDialog(this.wallet, mrResp.getString("STMSG"), R.drawable.error);
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.showErrorDialog(this.wallet, this.wallet.getResources().getString(R.string.common_error), R.drawable.error);
            }
        } else {
            BasePage.showErrorDialog(this.wallet, this.wallet.getResources().getString(R.string.common_error), R.drawable.error);
        }
    }
}
