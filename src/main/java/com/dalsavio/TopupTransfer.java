/*
 * Transfers a topup amount to the member whose code, firm name and mobile arrive in the launching
 * Intent. onCreate sets up the form and settles the wallet: with two wallets the user picks one,
 * otherwise index 1 is used, and either way onWalletSelected fetches that wallet's outstanding
 * figures. Only a successful fetch sets walletSelected and reveals the detail panel, and the Topup
 * button refuses to proceed until then. On confirmation a TopupTransfer call is sent, and on
 * success the member list is reloaded before returning to TopupTransferFirst.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.Helper;
import com.norvalia.request.BalanceRequest;
import com.norvalia.request.MemberListRequest;
import com.norvalia.request.OutstandingRequest;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.MemberItem;
import com.norvalia.model.MemberOutstanding;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.MemberListCallback;
import com.norvalia.callback.OutstandingCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.adapter.TopupTransferFirst;
import com.dalsavio.listener.HomeActivityHost;

import java.util.ArrayList;
import java.util.HashMap;

public class TopupTransfer extends BaseActivity implements HomeActivityHost {
    Button CmdTopup;
    /**
     * Last parsed amount; it keeps its old value when the field is empty, but the empty case is
     * rejected before it is read.
     */
    double Topupamount;
    AlertDialog.Builder builder;
    TextView balance;
    LinearLayout dynamicLayout;
    EditText edtAmount;
    EditText edtSmspin;
    TextView fname;
    AlertDialog.Builder finalBuilder;
    TextInputLayout inputSmspin;
    String memberCode;
    String mFirmname;
    String mMobile;
    TextView mname;
    CheckBox generateVoucropn;
    TextView mobile;
    TextView mobilecode;
    TextView outstanding;
    TextView balanceLabel;
    /**
     * Chooses the back target: "topuptransfer" returns to TopupTransferFirst, any other value to
     * LowBalanceMemList.
     */
    String pagetype;
    /**
     * Label text for the balance row and the confirmation message, set in onWalletSelected before
     * the outstanding fetch.
     */
    String balanceText;

    /**
     * False until an outstanding fetch returns status "0"; the Topup button checks it so a
     * transfer cannot start before a wallet's figures are shown.
     */
    boolean walletSelected = false;
    /**
     * Set to "1" or "0" from the checkbox on each Topup click and passed to the TopupTransfer
     * request.
     */
    String generateVoucherFlag = "";

    /**
     * Asks the service for this member's outstanding figures in the given wallet, then fills the
     * detail panel from the first returned entry; without a network connection it only shows an
     * error.
     */
    private void getMemberOutStanding(Context context, int accountId) {
        if (BasePage.isNetworkAvailable(TopupTransfer.this)) {
            OutstandingRequest outstandingRequest = new OutstandingRequest(TopupTransfer.this, new OutstandingCallback() {
                @Override
                public void onOutstandingLoaded(ArrayList<MemberOutstanding> list) {
                    // Any code other than "0" leaves walletSelected unchanged and the panel
                    // hidden.
                    if (!ApiResponse.getStatusCode().equals("0")) {
                        BasePage.showErrorDialog(TopupTransfer.this, ApiResponse.getStatusMessage(), R.drawable.error);
                        return;
                    }
                    walletSelected = true;
                    balanceLabel.setText(balanceText);
                    fname.setText(mFirmname);
                    mobile.setText(mMobile);
                    // Balance and outstanding both come from the first list element, so a success
                    // result is expected to carry at least one entry.
                    balance.setText(list.get(0).getBalance());
                    mobilecode.setText(memberCode);
                    outstanding.setText(list.get(0).getOutstanding());
                    // The panel stays hidden until this point, so the member details only appear
                    // after a successful fetch.
                    dynamicLayout.setVisibility(View.VISIBLE);
                }
            }, memberCode, accountId, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING");
            outstandingRequest.callService("GetMemberOutstanding");
        } else {
            BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Goes back to the list the user came from, chosen by pagetype.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (pagetype.equals("topuptransfer")) {
            intent = new Intent(this, TopupTransferFirst.class);
        } else {
            intent = new Intent(this, LowBalanceMemList.class);
        }
        // FLAG_ACTIVITY_CLEAR_TOP reuses the target screen if it is
        // already on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog BasePage is showing when this screen leaves the foreground.
        BasePage.dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topuptransfer);
        // Installs CrashHandler only when it is not already the default handler, so reopening the
        // screen does not wrap it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        currentNews();
        showToolbarTitle(getResources().getString(R.string.txt_topup));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopupTransfer.this.onBackPressed();
            }
        });
        new Helper(TopupTransfer.this);
        Intent it = getIntent();
        it.getStringExtra("membername");
        memberCode = it.getStringExtra("membercode");
        mFirmname = it.getStringExtra("memberfname");
        it.getStringExtra("memberdiscount");
        mMobile = it.getStringExtra("membermob");
        it.getStringExtra("memberbalance");
        pagetype = it.getStringExtra("pagetype");
        dynamicLayout = findViewById(R.id.topup_layout2);
        mname = findViewById(R.id.membername);
        new ArrayList<>();
        new HashMap<>();
        edtAmount = findViewById(R.id.topup_amnt);
        CmdTopup = findViewById(R.id.button);
        edtSmspin = findViewById(R.id.smspin);
        inputSmspin = findViewById(R.id.topuptransfer_smspin);
        builder = new AlertDialog.Builder(TopupTransfer.this);
        finalBuilder = new AlertDialog.Builder(TopupTransfer.this);
        fname = findViewById(R.id.topup_name);
        mobile = findViewById(R.id.topup_mob);
        balance = findViewById(R.id.topup_bal1);
        mobilecode = findViewById(R.id.topup_mcode);
        outstanding = findViewById(R.id.topup_outstanding);
        balanceLabel = findViewById(R.id.txt_bal);
        generateVoucropn = findViewById(R.id.generate_voucher);
        // The SMS PIN field and its layout show only when ApiResponse says a PIN is required,
        // matching the check made on Topup.
        if (ApiResponse.isSmsPinRequired()) {
            inputSmspin.setVisibility(View.VISIBLE);
            edtSmspin.setVisibility(View.VISIBLE);
        } else {
            inputSmspin.setVisibility(View.GONE);
            edtSmspin.setVisibility(View.GONE);
        }
        mname.setText(mFirmname);
        try {
            int walletCount = ApiResponse.getWalletCount();
            // Two wallets open a picker with regular and DMR options; any other count skips the
            // picker and uses index 1, which onWalletSelected labels with the plain balance
            // string.
            if (walletCount == 2) {
                CharSequence[] accountType = {"Regular Wallet", "DMR Wallet"};
                showWalletSelection(TopupTransfer.this, accountType);
            } else {
                selectedWalletIndex = 1;
                onWalletSelected(selectedWalletIndex);
            }
        } catch (Exception e) {
            // Failure while choosing a wallet only reinstalls the crash handler; the screen stays
            // open with no wallet selected.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        CmdTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing happens only for non-empty input; the following checks then give three
                // outcomes, for example "" shows plsenteramnt, "0" parses to 0.0 and shows
                // plsentercrectamnt, and "150" parses to 150.0 and moves on.
                if (!edtAmount.getText().toString().isEmpty()) {
                    Topupamount = Double.parseDouble(edtAmount.getText().toString());
                }
                if (edtAmount.getText().toString().isEmpty()) {
                    BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    edtAmount.requestFocus();
                } else if (!(Topupamount <= 0.0d)) {
                    if (ApiResponse.isSmsPinRequired()) {
                        String smsPin = edtSmspin.getText().toString();
                        // A rejected PIN shows validationMessage, set by validateSmsPin, and stops
                        // before any dialog.
                        if (!validateSmsPin(TopupTransfer.this,smsPin)){
                            BasePage.showErrorDialog(TopupTransfer.this,validationMessage,R.drawable.error);
                            edtSmspin.requestFocus();
                            return;
                        }
                    }
                    // "1" asks the server to generate a voucher for this transfer
                    if (generateVoucropn.isChecked()) {
                        generateVoucherFlag = "1";
                    } else {
                        generateVoucherFlag = "0";
                    }
                    // Holds even after a valid amount and PIN, because the transfer needs the
                    // wallet's outstanding fetch to have succeeded.
                    if (walletSelected) {
                        // With amount 150 the message lists the member code, the firm name,
                        // "Amount : 150.0" and the label from balanceText followed by the balance
                        // shown in the panel.
                        final String mesg = "Are you sure you want to transfer money? \n"
                                + "MCode : " + memberCode + "\n"
                                + "Firm : " + mFirmname + "\n"
                                + "Amount : " + Topupamount + "\n"
                                + balanceText + " : " + balance.getText();

                        builder.setTitle(R.string.app_name);
                        builder.setIcon(R.drawable.confirmation);
                        builder.setMessage(mesg);

                        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    // Network is checked again at confirmation, since time may
                                    // have passed since the wallet fetch.
                                    if (BasePage.isNetworkAvailable(TopupTransfer.this)) {
                                        BalanceRequest request = new BalanceRequest(TopupTransfer.this, new ApiCallback() {

                                            @Override
                                            public void onResponse(String responseBody) {
                                                // Status "0" shows the server message in a dialog
                                                // that cannot be cancelled; any other code shows an
                                                // error.
                                                if ("0".equals(ApiResponse.getStatusCode())) {
                                                    finalBuilder.setTitle(R.string.app_name);
                                                    finalBuilder.setMessage(ApiResponse.getStatusMessage());
                                                    finalBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            try {
                                                                BasePage.dismissProgressDialog();

                                                                // On OK the member list is fetched again, and only
                                                                // its callback moves to TopupTransferFirst, so that
                                                                // screen opens after the reload has returned.
                                                                MemberListRequest memberList = new MemberListRequest(TopupTransfer.this, new MemberListCallback() {
                                                                    @Override
                                                                    public void onMemberListLoaded(ArrayList<MemberItem> list) {
                                                                        Intent intent = new Intent(TopupTransfer.this, TopupTransferFirst.class);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);

                                                                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                                    }
                                                                }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");
                                                                memberList.execute("GetMemberList");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();

                                                                Crashlytics.logException(e);
                                                            }
                                                        }
                                                    });

                                                    // Balance-update broadcast is sent as soon as the
                                                    // transfer succeeds, before the user taps OK.
                                                    BasePage.broadcastBalanceUpdate(TopupTransfer.this);
                                                    finalBuilder.setCancelable(false);
                                                    finalBuilder.show();

                                                } else {
                                                    BasePage.showErrorDialog(TopupTransfer.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                                }
                                            }
                                        }, memberCode, Topupamount, selectedWalletIndex, generateVoucherFlag, "", "BALANCE", "DISCOUNT", "TRUE");
                                        // Sends the member code, the amount, the wallet
                                        // index and the voucher flag.
                                        request.execute("TopupTransfer");
                                    } else {
                                        BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    // Any failure while building or sending the request reinstalls
                                    // the crash handler and logs the trace; no dialog is shown.
                                    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupTransfer.this));
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                        // The confirmation can be dismissed only through CONFIRM or CANCEL.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // Shown when the outstanding fetch has not yet succeeded for a wallet.
                        BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                    }
                } else {
                    BasePage.showErrorDialog(TopupTransfer.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    edtAmount.requestFocus();
                }
            }
        });
    }

    @Override
    public void onWalletSelected(int accountId) {
        try {
            Log.d("Selected Wallet",""+selectedWalletIndex);
            balanceText = (selectedWalletIndex == 2) ? getResources().getString(R.string.dmr_bal) : getString(R.string.balance);
            getMemberOutStanding(this, selectedWalletIndex);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletSelectionCancelled() {
    }
}
