/*
 * The discount shown is read from ApiResponse once, when the view is built. A tap checks the
 * amount and the network, then runs BalanceRequest, and its callback reads the outcome from
 * ApiResponse's static status. On status "0" the balance change is broadcast, the message is shown
 * with the success icon and the dialog is dismissed; otherwise the dialog stays open and the error
 * is shown.
 */
package com.dalsavio;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.BalanceRequest;

/**
 * Opened by ServiceGridAdapter (tile redeem): moves earned discount into the main wallet
 * (BalanceRequest "RedeemDiscount"), then shows the new balance.
 */
public class RedeemDialog extends DialogFragment {
    EditText amountInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.redeem_dialog, container, false);
        getDialog().setTitle(R.string.redeem);
        ((TextView) view.findViewById(R.id.redeem_discount)).setText("Discount : " + ApiResponse.getDiscount());
        amountInput = view.findViewById(R.id.redeem_amount);
        view.findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountText = amountInput.getText().toString();
                // The checks stop at the first failure: empty text, then an amount of zero or less
                // such as "0" or "-5", then no network.
                if (amountText.isEmpty()) {
                    BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.plsenteramnt), R.drawable.error);
                } else if (Double.parseDouble(amountText) <= 0) {
                    BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                } else if (!BasePage.isNetworkAvailable(getActivity())) {
                    BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    new BalanceRequest(getActivity(), new ApiCallback() {
                        @Override
                        public void onResponse(String response) {
                            // With the literal on the left, a null status code counts as a failure
                            // rather than throwing.
                            if ("0".equals(ApiResponse.getStatusCode())) {
                                BasePage.broadcastBalanceUpdate(getActivity());
                                BasePage.showErrorDialog(getActivity(), ApiResponse.getStatusMessage(), R.drawable.success);
                                // Dismissed only on success, so after a failed redeem the amount
                                // stays in place for another try.
                                dismiss();
                            } else {
                                BasePage.showErrorDialog(getActivity(), ApiResponse.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, "", Double.parseDouble(amountText), 0, "", "", "BALANCE", "DISCOUNT", "TRUE").execute("RedeemDiscount");
                }
            }
        });
        return view;
    }
}
