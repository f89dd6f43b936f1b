/*
 * Builds a plain list dialog from the static results of LastRechargeRequest, so that request must
 * have filled resultList before the dialog is shown. Each record becomes a two-line text item, and
 * the dialog is titled with the app name and has one Ok button.
 */
package com.norvalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.norvalia.model.RechargeRecord;
import com.norvalia.model.UserSession;
import com.norvalia.request.LastRechargeRequest;

/**
 * Lists the last recharges LastRechargeRequest loaded: one line each with number, service,
 * customer, amount, status and date.
 */
public class LastRechargeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The size is read once. An empty list shows only the title and the Ok button.
        String[] lines = new String[LastRechargeRequest.resultList.size()];
        for (int i = 0; i < lines.length; i++) {
            RechargeRecord r = LastRechargeRequest.resultList.get(i);
            // For example, a record T1 / Prepaid / 9800 / 10 / Success / today becomes "T1
            // Prepaid  9800" with "Rs 10  Success  today" on the next line.
            lines[i] = r.getTransactionNo() + "  " + r.getServiceName() + "  " + r.getCustomerNo() + "\nRs " + r.getAmount()
                    + "  " + r.getStatus() + "  " + r.getTransactionDate();
        }
        // With a null item listener, tapping a row only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(UserSession.getAppName())
                .setItems(lines, null)
                .setPositiveButton("Ok", null)
                .create();
    }
}
