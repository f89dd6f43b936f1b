/*
 * The operator list comes from loadOperatorServices with a prompt row first. Choosing a row stores
 * its code in the static BaseActivity.operatorCode, which the payment calls read later. onCreate
 * also copies the gateway and wallet levels from ApiResponse into PaymentConfig, and at
 * confirmation these decide whether showPaymentOptions or payWithWallet takes the charge. The
 * recharge button cannot be clicked while a confirmation or payment is pending; the cancel button
 * and the HomeActivityHost callbacks onPaymentSuccess and onWalletSelected make it clickable
 * again.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.norvalia.BasePage;
import com.norvalia.PaymentConfig;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.OperatorItem;
import com.dalsavio.adapter.OperatorAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.listener.HomeActivityHost;

import java.util.ArrayList;

/**
 * Prepaid mobile recharge, on the pattern of DTH and Postpaid: operator, mobile number, amount and
 * the SMS PIN when the member needs one, a confirmation, then payment from the wallet (or the
 * payment options) as "MobileRecharge". Started by the home grid tile and by OperatorGrid's prepaid
 * rows, whose extras preselect the operator and give its customer care text.
 */
public class Prepaid extends BaseActivity implements HomeActivityHost {

    Spinner operatorSpinner;
    EditText mobileInput, amountInput, pinInput;
    TextInputLayout pinLayout;
    Button rechargeButton;
    OperatorAdapter operatorAdapter;
    ArrayList<OperatorItem> operatorList;
    String operatorName = "";
    /**
     * Used only for the greater-than-zero check; the payment calls parse the amount text again as
     * a double.
     */
    int rechargeAmount;
    String logTag = "856";

    @Override
    public void onPaymentSuccess() {
        // Re-enables the button that was disabled at confirmation, announces the new balance, and
        // returns to the home screen, clearing what sits above it.
        rechargeButton.setClickable(true);
        BasePage.broadcastBalanceUpdate(this);
        Intent intent = new Intent(Prepaid.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onWalletSelected(int wallet) {
        rechargeButton.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the contact picker started from the mobile field; a cancelled
        // pick leaves the field unchanged.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            mobileInput.setText(getContactPhoneNumber(data));
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the operator grid on its prepaid list and then finishes this screen.
        Intent intent = new Intent(this, OperatorGrid.class);
        intent.putExtra("TAG", "prepaid");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showToolbarTitle(getResources().getString(R.string.lbl_prepaid));

        Intent intent = getIntent();
        String operatorHelp = intent.getStringExtra("operhelp");
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        mobileInput = (EditText) findViewById(R.id.pCustomermobile);
        amountInput = (EditText) findViewById(R.id.pAmount);
        pinInput = (EditText) findViewById(R.id.pPin);
        pinLayout = (TextInputLayout) findViewById(R.id.pin);
        rechargeButton = (Button) findViewById(R.id.button4);

        // The list leads with the lbl_operator prompt, so the operator the grid passed is one down.
        operatorList = loadOperatorServices(this, getResources().getString(R.string.prepaidserviceid), "pr", logTag);
        operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operatorList, "pr");
        operatorSpinner.setAdapter(operatorAdapter);
        // With no position extra the default -1 gives 0, the prompt row; a grid position of 2
        // selects row 3.
        operatorSpinner.setSelection(intent.getIntExtra("position", -1) + 1);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OperatorItem item = operatorAdapter.getItem(position);
                // Also runs for the prompt row at 0 and stores its code, but the recharge tap
                // refuses position 0, so this screen never pays with that code.
                BaseActivity.operatorCode = item.getOperatorCode();
                operatorName = item.getOperatorName();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The customer care box stays hidden unless the caller passed non-empty operhelp text.
        if (operatorHelp != null && !operatorHelp.equals("")) {
            findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtcus_num)).setText(operatorHelp);
        }

        try {
            // Both levels must be non-empty to be copied; otherwise PaymentConfig keeps the values
            // it already had.
            if (!ApiResponse.getGatewayLevel().equals("") && !ApiResponse.getWalletLevel().equals("")) {
                PaymentConfig.gatewayLevel = Integer.parseInt(ApiResponse.getGatewayLevel());
                PaymentConfig.walletLevel = Integer.parseInt(ApiResponse.getWalletLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // The same flag decides below whether the PIN is checked on submit.
        if (ApiResponse.isSmsPinRequired()) {
            pinLayout.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
        }

        // A tap on the field's right-hand drawable opens the contact picker
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, and a release
                    // within its width of the field's right edge counts as a tap on it.
                    if (event.getRawX() >= (mobileInput.getRight() - mobileInput.getCompoundDrawables()[2].getBounds().width())) {
                        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        pick.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(pick, 3);
                        // Returning true uses up the touch so it does not also reach the text
                        // field; every other touch returns false and is handled as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String mobile = mobileInput.getText().toString();
                final String amount = amountInput.getText().toString();
                // Parsed before the checks so the greater-than-zero check can use it; empty text
                // skips the parse and is caught by the empty check.
                if (amount.length() != 0) {
                    rechargeAmount = Integer.parseInt(amount);
                }
                // The checks stop at the first failure, in this order: an operator, a 10-character
                // mobile, a non-empty amount, then an amount above zero.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                    return;
                } else if (mobile.length() != 10) {
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileInput.requestFocus();
                    return;
                } else if (amount.length() == 0) {
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                    return;
                } else if (rechargeAmount <= 0) {
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                    return;
                }
                // When validateSmsPin returns false, the reason is read from
                // BasePage.validationMessage.
                if (ApiResponse.isSmsPinRequired() && !validateSmsPin(Prepaid.this, pinInput.getText().toString())) {
                    BasePage.showErrorDialog(Prepaid.this, BasePage.validationMessage, R.drawable.error);
                    pinInput.requestFocus();
                    return;
                }

                // Stays disabled until the user cancels or a HomeActivityHost callback arrives, so
                // a second tap cannot start a second recharge.
                rechargeButton.setClickable(false);
                confirmMessage = "Operator : " + operatorName + "\nMobile No : " + mobile + "\nAmount : " + amount;
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(Prepaid.this);
                confirmDialog.setTitle(R.string.app_name);
                confirmDialog.setIcon(R.drawable.confirmation);
                confirmDialog.setMessage(confirmMessage);
                confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The payment options are offered only when the gateway level is above the
                        // wallet level and the gateway status is "1". A gateway level of 2 over a
                        // wallet level of 1 shows the options, while equal levels go straight to
                        // the wallet.
                        if ((PaymentConfig.gatewayLevel > PaymentConfig.walletLevel) && ApiResponse.getGatewayStatus().equals("1")) {
                            showPaymentOptions(Prepaid.this, mobile, Double.parseDouble(amount), "0", "MobileRecharge", BaseActivity.operatorCode);
                        } else {
                            payWithWallet(Prepaid.this, mobile, Double.parseDouble(amount), "0", "MobileRecharge", BaseActivity.operatorCode);
                        }
                    }
                });
                confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rechargeButton.setClickable(true);
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through CONFIRM or CANCEL and the
                // button state stays in step with it.
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }
}
