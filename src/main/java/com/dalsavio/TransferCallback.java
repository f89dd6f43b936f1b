package com.dalsavio;

import android.app.AlertDialog;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;

import org.json.JSONObject;

/**
 * Handles the WTR reply and, on success, builds the confirm dialog. It keeps the amount so the
 * confirm step sends exactly what was quoted.
 */
class TransferCallback implements StringRequestListener {
    final double amount;
    final WalletTransfer wallet;

    TransferCallback(WalletTransfer walletTransfer, double d) {
        this.wallet = walletTransfer;
        this.amount = d;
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
        BasePage.showErrorDialog(this.wallet, this.wallet.getResources().getString(R.string.common_error), R.drawable.error);
    }

    @Override
    public void onResponse(String str) {
        if (!str.isEmpty()) {
            try {
                // The JSON is cut from the first '{' to the last '}'. A reply without braces
                // throws and ends in the generic error.
                JSONObject jSONObject = new JSONObject(str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                int i = jSONObject.getInt("STCODE");
                BasePage.dismissProgressDialog();
                Log.d("Marlo", jSONObject.toString());
                if (i == 0) {
                    // On success STMSG is an object whose DPER and DRS values are shown as Disc(%)
                    // and Disc(Rs).
                    JSONObject jSONObject2 = jSONObject.getJSONObject("STMSG");
                    WalletTransfer walletTransfer = this.wallet;
                    StringBuilder append = new StringBuilder().append("Amount : ");
                    double d = this.amount;
                    // Amount and Transfer Amount both show the requested amount; for example, 150
                    // appears as "150.0" on both lines.
                    StringBuilder append2 = append.append(String.valueOf(d)).append("\nDisc(%) : ").append(jSONObject2.getString("DPER"));
                    append2.append("\nDisc(Rs) : ").append(jSONObject2.getString("DRS")).append("\nTransfer Amount : ").append(String.valueOf(d)).append("\n");
                    walletTransfer.message = append2.toString();
                    this.wallet.confirmDialogBuilder = new AlertDialog.Builder(this.wallet);
                    this.wallet.confirmDialogBuilder.setTitle(R.string.app_name);
                    this.wallet.confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    this.wallet.confirmDialogBuilder.setMessage(this.wallet.message);
                    this.wallet.confirmDialogBuilder.setPositiveButton("CONFIRM", new ConfirmClickListener(this));
                    this.wallet.confirmDialogBuilder.setNegativeButton("CANCEL", (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    });
                    // Not cancelable, so the dialog closes only through CONFIRM or CANCEL. CANCEL
                    // sends nothing.
                    this.wallet.confirmDialogBuilder.setCancelable(false);
                    this.wallet.confirmDialogBuilder.show();
                    // Returning here keeps the error dialog below for a non-zero STCODE only.
                    return;
                }
                BasePage.showErrorDialog(this.wallet, jSONObject.getString("STMSG"), R.drawable.error);
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.showErrorDialog(this.wallet, this.wallet.getResources().getString(R.string.common_error), R.drawable.error);
            }
        } else {
            BasePage.showErrorDialog(this.wallet, this.wallet.getResources().getString(R.string.common_error), R.drawable.error);
        }
    }
}
