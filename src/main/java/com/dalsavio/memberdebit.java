/*
 * Debits an amount from a chosen member. onCreate wires the inputs: a firm autocomplete whose
 * picked suggestion stores memberCode and firmName, and a submit button that validates in order
 * before choosing a wallet. With two wallets showWalletSelection asks which one and calls back
 * onWalletSelected; with one, wallet 1 is used directly. onWalletSelected shows a confirm dialog
 * whose confirm button sends BalanceRequest "MemberDebit". On status "0" it broadcasts the balance
 * update and clears the form.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.BalanceRequest;
import com.dalsavio.adapter.FirmAdapter;
import com.dalsavio.listener.HomeActivityHost;

/**
 * Started by ServiceGridAdapter (tile txt_mdebit): takes money back from one of the member's own
 * members. Pick a firm, enter amount, remarks and PIN, pick the wallet, confirm; BalanceRequest
 * "MemberDebit" sends it.
 */
public class memberdebit extends BaseActivity implements HomeActivityHost {
    AutoCompleteTextView firmInput;
    EditText amountInput, remarksInput, smsPinInput;
    FirmAdapter firmAdapter;
    /**
     * memberCode is set only by picking a suggestion, and typing a name alone never sets it; the
     * first submit check relies on this.
     */
    String memberCode = "", firmName = "";
    /**
     * Set inside the submit checks, then read later by the confirm dialog and the request.
     */
    double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberdebit);
        currentNews();
        showToolbarTitle(getResources().getString(R.string.txt_mdebit));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        firmInput = findViewById(R.id.md_firm);
        amountInput = findViewById(R.id.md_amount);
        remarksInput = findViewById(R.id.md_remarks);
        smsPinInput = findViewById(R.id.md_smspin);
        // The PIN row is visible only when ApiResponse says a PIN is required, and the same flag
        // gates the PIN check on submit.
        findViewById(R.id.md_smspin_layout).setVisibility(ApiResponse.isSmsPinRequired() ? View.VISIBLE : View.GONE);

        firmAdapter = new FirmAdapter(this, R.layout.autocompletetextview_layout, loadMembersByFilter(this, ""));
        // Suggestions appear only after three characters have been typed.
        firmInput.setThreshold(3);
        firmInput.setAdapter(firmAdapter);
        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                memberCode = firmAdapter.getItem(position).getMemberCode();
                firmName = firmAdapter.getItem(position).getFirmName();
                // Replaces the text that the completion filled in with the firm name alone.
                firmInput.setText(firmName);
            }
        });

        findViewById(R.id.md_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountText = amountInput.getText().toString();
                // The checks run in this order and stop at the first failure, so each tap shows at
                // most one error dialog.
                if (memberCode.isEmpty()) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                } else if (amountText.isEmpty()) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                } else if ((amount = Double.parseDouble(amountText)) <= 0) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                } else if (ApiResponse.isSmsPinRequired() && !validateSmsPin(memberdebit.this, smsPinInput.getText().toString())) {
                    BasePage.showErrorDialog(memberdebit.this, validationMessage, R.drawable.error);
                } else if (ApiResponse.getWalletCount() == 2) {
                    // With two wallets the chosen index arrives later through onWalletSelected.
                    // Cancelling reaches onWalletSelectionCancelled, which this screen leaves at
                    // its empty default.
                    showWalletSelection(memberdebit.this, new CharSequence[]{"Regular Wallet", "DMR Wallet"});
                } else {
                    // With one wallet, the regular wallet (index 1) is used without asking, and
                    // the same confirm step follows.
                    selectedWalletIndex = 1;
                    onWalletSelected(selectedWalletIndex);
                }
            }
        });
    }

    /** Confirms, then debits the member in the chosen wallet. */
    @Override
    public void onWalletSelected(int walletIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.confirmation);
        // amount prints as a double, so an entry of 100 shows as "100.0". Any wallet index other
        // than 2 is labelled Regular Wallet.
        builder.setMessage("Are you sure you want to debit money? \nMCode : " + memberCode + "\nFirm : " + firmName
                + "\nAmount : " + amount + "\nWallet : " + (walletIndex == 2 ? "DMR Wallet" : "Regular Wallet"));
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The network is checked when the user confirms, not on submit, so the form stays
                // filled if the check fails.
                if (!BasePage.isNetworkAvailable(memberdebit.this)) {
                    BasePage.showErrorDialog(memberdebit.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // The request carries memberCode, amount, walletIndex and the remarks as they read
                // at confirm time, followed by fixed strings.
                new BalanceRequest(memberdebit.this, new ApiCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The status is read from ApiResponse, not from the callback argument.
                        if ("0".equals(ApiResponse.getStatusCode())) {
                            BasePage.broadcastBalanceUpdate(memberdebit.this);
                            BasePage.showErrorDialog(memberdebit.this, ApiResponse.getStatusMessage(), R.drawable.success);
                            // On success every input is emptied and memberCode reset, so the next
                            // submit needs a fresh pick from the suggestions.
                            firmInput.setText("");
                            amountInput.setText("");
                            remarksInput.setText("");
                            smsPinInput.setText("");
                            memberCode = "";
                        } else {
                            BasePage.showErrorDialog(memberdebit.this, ApiResponse.getStatusMessage(), R.drawable.error);
                        }
                    }
                }, memberCode, amount, walletIndex, remarksInput.getText().toString(), "", "BALANCE", "DISCOUNT", "TRUE").execute("MemberDebit");
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through CONFIRM or CANCEL.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog left by a request is dismissed when the screen leaves the
        // foreground.
        BasePage.dismissProgressDialog();
    }
}
