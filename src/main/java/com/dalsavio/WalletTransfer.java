/*
 * Runs a two-step wallet transfer. The submit button checks the entered amount against the shown
 * balance and calls requestTransfer, which posts a WTR quote request. TransferCallback turns the
 * reply into a confirmation dialog, and CONFIRM there calls confirmTransfer with the same amount,
 * which posts WTCR with the escaped remarks. A successful confirm stores the new balance in
 * ApiResponse, broadcasts the update and resets the form. confirmDialogBuilder and message are
 * package fields so TransferCallback can fill them.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

public class WalletTransfer extends BaseActivity {
    /**
     * Disabled; it shows the balance the amount is checked against.
     */
    private EditText availableAmountField;
    private Button submitButton;
    private EditText transferAmountField;
    private EditText remarksField;

    /**
     * Replaced by TransferCallback with a new builder for every quote.
     */
    AlertDialog.Builder confirmDialogBuilder;
    /** The confirmation text TransferCallback builds from the quote. */
    String message;

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, HomePage.class);
        // Brings back an existing HomePage and closes the screens above it, instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wallet_transfer);
        currentNews();
        showToolbarTitle(getResources().getString(R.string.txt_wallet_transfer));

        ((ImageView) findViewById(R.id.back)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );

        this.availableAmountField = (EditText) findViewById(R.id.avamount);
        this.transferAmountField = (EditText) findViewById(R.id.samount);
        this.remarksField = (EditText) findViewById(R.id.remarks);
        this.submitButton = (Button) findViewById(R.id.buttonSubmit);

        // With two wallets the balance holds both values separated by '|'
        String balance = "0.0";
        // Example: a balance of "250.00|40.00" shows 250.00. With one wallet, or with no '|', the
        // field shows 0.0.
        if (ApiResponse.getWalletCount() == 2) {
            if (ApiResponse.getBalance().contains("|")) {
                balance = ApiResponse.getBalance().split("\\|")[0];
            }
        }
        this.availableAmountField.setText(balance);
        // The transfer field starts at the full balance, so submitting it unchanged requests the
        // whole amount.
        this.transferAmountField.setText(balance);
        this.availableAmountField.setEnabled(false);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String av = WalletTransfer.this.availableAmountField.getText().toString();
                String trf = WalletTransfer.this.transferAmountField.getText().toString();
                String remarks = WalletTransfer.this.remarksField.getText().toString();
                // The disabled field is empty only when the first part of the balance text is
                // empty.
                if (av.isEmpty()) {
                    BasePage.showErrorDialog(WalletTransfer.this, "Current Available Amount Not Found", R.drawable.error);
                    WalletTransfer.this.availableAmountField.requestFocus();
                } else if (trf.isEmpty()) {
                    BasePage.showErrorDialog(WalletTransfer.this, "Please Enter Transfer Amount", R.drawable.error);
                    WalletTransfer.this.transferAmountField.requestFocus();
                } else {
                    // The amount must be at least 1 and not above the available balance; equal is
                    // allowed. For example, with 100 available, 100 passes and 100.01 does not. Text
                    // that is no number, such as a lone ".", counts as 0 and is refused.
                    double amt;
                    try {
                        amt = Double.parseDouble(trf);
                    } catch (NumberFormatException e) {
                        amt = 0;
                    }
                    double avBalance = Double.parseDouble(av);
                    if (amt < 1.0d) {
                        BasePage.showErrorDialog(WalletTransfer.this, "Please Enter Valid Transfer Amount", R.drawable.error);
                        WalletTransfer.this.transferAmountField.requestFocus();
                    } else if (avBalance < amt) {
                        BasePage.showErrorDialog(WalletTransfer.this, "Insufficient Available Amount for Settlement", R.drawable.error);
                        WalletTransfer.this.transferAmountField.requestFocus();
                    } else {
                        // The validated amount goes to the quote step, not straight to the
                        // transfer.
                        WalletTransfer.this.requestTransfer(amt);
                    }
                }
            }
        });
    }

    /**
     * Second step, called by ConfirmClickListener with the quoted amount as text; String.valueOf
     * turns 100 into "100.0".
     */
    final void confirmTransfer(String amount) {
        try {
            // When offline, the confirm is not sent and the quote dialog is already closed, so the
            // user must submit again.
            if (!BasePage.isNetworkAvailable(this)) {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                // Escape the free-text remarks so they cannot break the XML request
                String remarks = remarksField.getText().toString()
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                // SAMOUNT is the quoted amount, not the current field text, so edits after the
                // quote do not change what is confirmed. The remarks, though, are read now.
                String stringRequest = buildSoapEnvelope("<MRREQ><REQTYPE>WTCR</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><SAMOUNT>" + amount + "</SAMOUNT><REMARKS>" + remarks + "</REMARKS></MRREQ>", "WalletTransferConfirmRequest");
                BasePage.showProgressDialog(WalletTransfer.this);
                // Both steps post to OtherService.asmx and are told apart by REQTYPE and tag.
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "OtherService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(stringRequest.getBytes());
                request.setTag("WalletTransferConfirmRequest");
                request.setPriority(Priority.HIGH);
                request.build().getAsString(
                        new StringRequestListener() {
                            @Override
                            public void onError(ANError error) {
                                // The logged details differ only by whether an error code is
                                // present. The user sees the generic error either way.
                                if (error.getErrorCode() != 0) {
                                    Log.d("Marlo", "onError errorCode : " + error.getErrorCode());
                                    Log.d("Marlo", "onError errorBody : " + error.getErrorBody());
                                    Log.d("Marlo", "onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    Log.d("Marlo", "onError errorDetail : " + error.getErrorDetail());
                                }
                                BasePage.showErrorDialog(WalletTransfer.this, WalletTransfer.this.getResources().getString(R.string.common_error), R.drawable.error);
                            }

                            @Override
                            public void onResponse(String response) {
                                if (!response.isEmpty()) {
                                    try {
                                        // Same reply handling as TransferCallback: the JSON
                                        // between the first '{' and the last '}' is parsed and
                                        // MRRESP is read from it.
                                        JSONObject mrResp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                                        int statusCode = mrResp.getInt("STCODE");
                                        BasePage.dismissProgressDialog();
                                        Log.d("Marlo", mrResp.toString());
                                        if (statusCode == 0) {
                                            // showErrorDialog also serves as the success notice
                                            // here, marked by the success icon.
                                            BasePage.showErrorDialog(WalletTransfer.this, mrResp.getString("STMSG"), R.drawable.success);
                                            // Stored before the broadcast, then read back below to
                                            // refresh the fields.
                                            ApiResponse.setBalance(mrResp.getString("BALANCE"));
                                            BasePage.broadcastBalanceUpdate(WalletTransfer.this);
                                            // Same balance parse as onCreate, but the fallback
                                            // here is "0.00".
                                            String balance = "0.00";
                                            if (ApiResponse.getWalletCount() == 2) {
                                                if (ApiResponse.getBalance().contains("|")) {
                                                    balance = ApiResponse.getBalance().split("\\|")[0];
                                                }
                                            }
                                            WalletTransfer.this.availableAmountField.setText(balance);
                                            WalletTransfer.this.transferAmountField.setText(balance);
                                            WalletTransfer.this.availableAmountField.setEnabled(false);
                                            // Remarks are cleared so the next transfer starts
                                            // without them.
                                            WalletTransfer.this.remarksField.setText("");
                                        } else {
                                            BasePage.showErrorDialog(WalletTransfer.this, mrResp.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.showErrorDialog(WalletTransfer.this, WalletTransfer.this.getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                } else {
                                    BasePage.showErrorDialog(WalletTransfer.this, WalletTransfer.this.getResources().getString(R.string.common_error), R.drawable.error);
                                }
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step: asks the server for a quote (WTR) carrying only the amount. Remarks are not sent
     * until confirmTransfer.
     */
    private void requestTransfer(double amount) {
        try {
            if (!BasePage.isNetworkAvailable(this)) {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                // amount is joined in as a double, so 100 appears as 100.0 in SAMOUNT.
                String stringRequest = buildSoapEnvelope("<MRREQ><REQTYPE>WTR</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><SAMOUNT>" + amount + "</SAMOUNT></MRREQ>", "WalletTransferRequest");
                // Closed in TransferCallback.onResponse once the reply's status has been read.
                BasePage.showProgressDialog(WalletTransfer.this);
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "OtherService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(stringRequest.getBytes());
                request.setTag("WalletTransferRequest");
                request.setPriority(Priority.HIGH);
                // A new TransferCallback for each request carries the amount forward to the
                // confirm dialog and then to confirmTransfer.
                request.build().getAsString(
                        new TransferCallback(this, amount)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
