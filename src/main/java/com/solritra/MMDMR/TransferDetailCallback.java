/*
 * Handles the charge quote for a pending transfer and, on success, asks the user to confirm it. It
 * keeps the screen, the transfer mode and the amount from fetchTransferDetails, so
 * TransferConfirmListener can pass that same mode and amount to submitTransfer. The quote's charge
 * and total are written into the screen's charge and totalAmount fields. The summary reads the
 * screen's selectedBeneficiary, which must still be set when the reply arrives.
 */
package com.solritra.MMDMR;

import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

class TransferDetailCallback implements StringRequestListener {

    final MMMTSend host;
    /**
     * 1 is shown as IMPS and any other value as NEFT; it comes from the radio choice in the send
     * sheet.
     */
    final int mode;
    final String amount;

    TransferDetailCallback(MMMTSend host, int trnMode, String sendAmount) {
        this.host = host;
        this.mode = trnMode;
        this.amount = sendAmount;
    }

    @Override
    public void onError(ANError error) {
        // A non-zero code means a server reply arrived, so only then are the code and body logged;
        // in every case the progress dialog from fetchTransferDetails is closed.
        if (error.getErrorCode() != 0) {
            Log.d(host.tag, "onError errorCode : " + error.getErrorCode());
            Log.d(host.tag, "onError errorBody : " + error.getErrorBody());
        }
        Log.d(host.tag, "onError errorDetail : " + error.getErrorDetail());
        BasePage.dismissProgressDialog();
        host.basePage.showErrorMessage(host, host.getResources().getString(R.string.common_error));
    }
    @Override
    public void onResponse(String response) {
        if(!response.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                Log.d(host.tag, jsonObject + "" );
                JSONObject result = jsonObject.getJSONObject("MRRESP");
                int status=result.getInt("STCODE");
                // Closed before branching, so the confirmation or the error appears without the
                // progress dialog.
                BasePage.dismissProgressDialog();
                if (status == 0) {
                    // For example, mode 1 gives "IMPS" and mode 2 gives "NEFT".
                    String trnMode = mode == 1 ? "IMPS" : "NEFT";
                    // On success STMSG is an object holding CHRG and TAMT; on failure it is the
                    // text shown to the user.
                    JSONObject quote = result.getJSONObject("STMSG");
                    host.charge = quote.getString("CHRG");
                    host.totalAmount = quote.getString("TAMT");

                    String msgDtl = "Recpient Name : " + host.selectedBeneficiary.getName() + "\n"+
                            "A/c no : " + host.selectedBeneficiary.getAccountNo() + "\n"+
                            "Amount : " + amount + "\n"+
                            "Charge : " + host.charge + "\n"+
                            "Total Amt : " + host.totalAmount + "\n"+
                            "TrnMode : " + trnMode;

                    AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(host);
                    infoDialog.setTitle(UserSession.getAppName());
                    infoDialog.setMessage(msgDtl);
                    infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                    infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                    infoDialog.setCancelable(true);
                    infoDialog.setPositiveButtonText(host.getString(R.string.dialog_yes_button));
                    infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                    infoDialog.setPositiveButtonTextColor(R.color.white);
                    infoDialog.setNegativeButtonText(host.getString(R.string.dialog_no_button));
                    infoDialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                    infoDialog.setNegativeButtonTextColor(R.color.white);
                    // Yes confirms: TransferConfirmListener reads this callback's amount and mode
                    // and calls submitTransfer.
                    infoDialog.setPositiveButtonClick(new TransferConfirmListener(this));
                    // No runs an empty closure, so no request is sent and the send sheet stays
                    // open with its inputs.
                    infoDialog.setNegativeButtonClick(new Closure() {
                        @Override
                        public void exec() {
                        }
                    });
                    infoDialog.show();

                }else{
                    host.basePage.showErrorMessage(host, result.getString("STMSG"));
                    // A failed quote clears the stored charge.
                    host.charge = "";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                BasePage.dismissProgressDialog();
                host.basePage.showErrorMessage(host, host.getResources().getString(R.string.common_error));
            }
        } else {
            BasePage.dismissProgressDialog();
            host.basePage.showErrorMessage(host, host.getResources().getString(R.string.common_error));
        }
    }

}
