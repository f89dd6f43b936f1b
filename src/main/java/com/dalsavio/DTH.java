/*
 * Runs a DTH recharge screen: the user picks an operator from a spinner or has it detected from
 * the customer ID, enters an amount and an optional SMS PIN, confirms, and the payment goes to
 * either a gateway flow or a wallet flow. Typing a customer ID of the expected length, or leaving
 * that field, sends a SOAP lookup (checkOperator) whose reply reselects the spinner, and the info
 * button sends a second lookup (requestDthInfo) that shows account details in a dialog. Both
 * requests wrap an MRREQ XML payload with buildSoapEnvelope, post it through AndroidNetworking,
 * cut the JSON object out of the reply and read MRRESP.STCODE and STMSG. The spinner listener
 * writes the operator code, name and service code into shared fields that submit and
 * requestDthInfo later read, so an operator must be selected before those run. The submit button
 * stays unclickable while a confirmation or payment is pending and is re-enabled by cancel,
 * onWalletSelected or onPaymentSuccess.
 */
package com.dalsavio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.PaymentConfig;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.OperatorItem;
import com.google.android.material.textfield.TextInputLayout;
import com.dalsavio.adapter.OperatorAdapter;
import com.dalsavio.listener.HomeActivityHost;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class DTH extends BaseActivity implements HomeActivityHost {

    /**
     * Topup and Scheme choices, read at submit only when BaseActivity.rechargeTypeEnabled is set.
     */
    RadioButton topupRadio, schemeRadio;

    Spinner operatorSpinner;
    /**
     * serviceId comes from a string resource and selects which operators are loaded; rechargeType
     * is set at submit to "0" for Topup or "1" for Scheme.
     */
    String serviceId, rechargeType;
    EditText customerMobileField, amountField, pinField;
    TextInputLayout pinLayout;
    /**
     * Loaded once in onCreate and reused each time a new OperatorAdapter is built, so rebuilding
     * the adapter resets the selection but not the list.
     */
    ArrayList<OperatorItem> operatorList;
    /**
     * Set by the spinner listener and overwritten by the OPER value from checkOperator; it is
     * shown in the confirmation text.
     */
    String operatorName;
    OperatorAdapter operatorAdapter;
    /**
     * Holds the amount parsed on the last submit and is only used to reject zero or negative
     * amounts; the payment calls re-parse the field as a double.
     */
    int rechargeAmount;
    /**
     * One builder reused for every submit; title, icon, message and both buttons are set again
     * before each show.
     */
    AlertDialog.Builder confirmDialog;
    Button submitButton, infoButton;
    LinearLayout rtypeLayout;
    TextView noteText, customerNumberText;
    LinearLayout customerInfoLayout;
    /**
     * lastCheckedNumber holds the last customer ID the text watcher sent to checkOperator, so the
     * same ID is not looked up twice; operatorServiceCode is the selected operator's service id,
     * sent as SERID in the info request.
     */
    String logTag = "656", lastCheckedNumber = "", operatorServiceCode = "";
    /**
     * Set when the field holds exactly three characters; 0 means the prefix is not one of the
     * listed ones, and since the watcher needs more than 9 characters, a length of 0 never
     * triggers a lookup.
     */
    int expectedNumberLength = 0;


    /**
     * Binds views, loads operators, sets PIN and recharge-type visibility from ApiResponse flags
     * and registers every listener that drives lookups and submission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth);

        // The instanceof check installs CrashHandler only when it is not already the default
        // handler, so recreating the activity does not wrap it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setupToolbar();

        ImageView backArrow = findViewById(R.id.back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        new DatabaseHelper(this);

        serviceId = this.getResources().getString(R.string.dthserviceid);
        topupRadio = (RadioButton) findViewById(R.id.radio0);
        schemeRadio = (RadioButton) findViewById(R.id.radio1);
        customerMobileField = (EditText) findViewById(R.id.pCustomermobile);
        amountField = (EditText) findViewById(R.id.pAmount);
        pinField = (EditText) findViewById(R.id.pPin);
        pinLayout = (TextInputLayout) findViewById(R.id.pin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        confirmDialog = new AlertDialog.Builder(this);

        rtypeLayout = (LinearLayout) findViewById(R.id.rtypeRadio);
        infoButton = (Button) findViewById(R.id.info_btn);
        noteText = (TextView) findViewById(R.id.note);
        customerNumberText = (TextView) findViewById(R.id.txtcus_num);
        customerInfoLayout = (LinearLayout) findViewById(R.id.linearLayout);
        ImageView operatorImage = (ImageView) findViewById(R.id.oprImage);
        TextView operatorNameView = (TextView) findViewById(R.id.oprName);

        noteText.setText("Note: please verify recharge amount and benefit with your operator before proceeding. Plan have been shown basis latest available information and might not be accurate always. You can choose  to recharge with any amount and benefit will be decided  by your telecom operator.");

        // The same "d" type passed here is passed to every OperatorAdapter built in this class.
        operatorList = loadOperatorServices(this, serviceId, "d", logTag);

        showToolbarTitle(this.getResources().getString(R.string.lbl_dth));

        // SubmitClickListener is bound to the info button and runs the DTH info lookup, not the
        // recharge submit.
        infoButton.setOnClickListener(new SubmitClickListener());

        if ("https://service.example/mRechargeWSA/".toLowerCase().contains("www.partner.example")) {
            operatorSpinner.setVisibility(View.INVISIBLE);
        }

        operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operatorList, "d");
        operatorSpinner.setAdapter(operatorAdapter);
        // OperatorGrid's rows pass their position; the list here leads with the operator prompt.
        operatorSpinner.setSelection(getIntent().getIntExtra("position", -1) + 1);

        // Both levels are copied only when both strings are non-empty; a non-numeric value is
        // logged to Crashlytics, and if only the wallet parse fails, the gateway level has already
        // been updated. The confirm handler later compares these two values.
        try {
            if (!(ApiResponse.getGatewayLevel().equalsIgnoreCase("")) && !(ApiResponse.getWalletLevel().equalsIgnoreCase(""))) {
                PaymentConfig.gatewayLevel = Integer.parseInt(ApiResponse.getGatewayLevel());
                PaymentConfig.walletLevel = Integer.parseInt(ApiResponse.getWalletLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // The PIN field and its layout are shown only under the same flag that makes submit
        // validate the PIN.
        if (ApiResponse.isSmsPinRequired()) {
            pinLayout.setVisibility(View.VISIBLE);
            pinField.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinField.setVisibility(View.GONE);
        }

        // When the radios are hidden, submit always uses Topup.
        if (BaseActivity.rechargeTypeEnabled) {
            rtypeLayout.setVisibility(View.VISIBLE);
        } else {
            rtypeLayout.setVisibility(View.GONE);
        }

        submitButton = (Button) findViewById(R.id.button4);
        customerMobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The first three digits decide the full customer ID length; the operator is looked up once it is reached
                if (customerMobileField.getText().toString().length() == 3) {
                    // contains() matches anywhere in the three-character prefix, so "130" matches
                    // "30" and "13" and gives 10, and "010" matches "10" and also gives 10; "025"
                    // and "015" give 11 only by exact match, and any other prefix gives 0.
                    if (customerMobileField.getText().toString().contains("30") || customerMobileField.getText().toString().contains("11") || customerMobileField.getText().toString().contains("12") || customerMobileField.getText().toString().contains("13") || customerMobileField.getText().toString().contains("10")) {
                        expectedNumberLength = 10;
                    } else if (customerMobileField.getText().toString().equals("025") || customerMobileField.getText().toString().equals("015")) {
                        expectedNumberLength = 11;
                    } else {
                        expectedNumberLength = 0;
                    }
                }
                // The expected length is recomputed only while the text is exactly three
                // characters, so it carries over as typing continues; a 10-character ID is looked
                // up on its tenth character and an 11-character ID on its eleventh.
                if (customerMobileField.getText().length() > 9) {
                    if (customerMobileField.getText().toString().length() == expectedNumberLength) {
                        // Deleting and retyping the last digit would otherwise resend the same
                        // lookup.
                        if (!lastCheckedNumber.equals(customerMobileField.getText().toString())) {
                            lastCheckedNumber = customerMobileField.getText().toString();
                            checkOperator(customerMobileField.getText().toString());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        customerMobileField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss, an ID of at least 8 characters that differs from the last watcher
                // lookup is checked here, unless its prefix is one the watcher handles.
                if (!hasFocus) {
                    if (customerMobileField.getText().length() >= 8) {
                        if (!lastCheckedNumber.equals(customerMobileField.getText().toString())) {
                            // IDs with a known prefix are looked up by the text watcher instead
                            String opr = customerMobileField.getText().toString().substring(0, 3);
                            if (opr.contains("30") || opr.contains("11") || opr.contains("12") || opr.contains("13") || opr.contains("10") || opr.equals("025") || opr.equals("015")) {
                                return;
                            } else {
                                checkOperator(customerMobileField.getText().toString());
                            }
                        }
                    }
                }
            }
        });

        // Moving focus to the amount field makes the customer field lose focus, which can start
        // its lookup; returning false lets the spinner still handle the touch and open.
        operatorSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                amountField.requestFocus();
                return false;
            }
        });

        // Checks run in order: customer ID present, amount present, amount positive, then the PIN
        // when required; each failure shows an error, focuses the field and returns with the
        // button still clickable.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Parsing before the checks keeps rechargeAmount current for the positive-amount
                // test, so an amount of "0" parses to 0 and is rejected.
                if (amountField.getText().toString().length() != 0) {
                    rechargeAmount = Integer.parseInt(amountField.getText().toString());
                }
                if (customerMobileField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentercustid), R.drawable.error);
                    customerMobileField.requestFocus();
                    return;
                } else if (amountField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountField.requestFocus();
                    return;
                } else if (rechargeAmount <= 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountField.requestFocus();
                    return;
                }

                if (ApiResponse.isSmsPinRequired()) {
                    String smspin = pinField.getText().toString();
                    if (!validateSmsPin(DTH.this, smspin)) {
                        BasePage.showErrorDialog(DTH.this, BasePage.validationMessage, R.drawable.error);
                        pinField.requestFocus();
                        return;
                    }
                }

                // From here the button stays unclickable until cancel, the error path below,
                // onWalletSelected or onPaymentSuccess re-enables it.
                submitButton.setClickable(false);
                String type = null;
                // If the flag is on and neither radio is checked, type stays null and rechargeType
                // keeps its earlier value.
                if (BaseActivity.rechargeTypeEnabled) {
                    if (topupRadio.isChecked()) {
                        rechargeType = "0";
                        type = "Topup";
                    }
                    if (schemeRadio.isChecked()) {
                        rechargeType = "1";
                        type = "Scheme";
                    }
                } else {
                    rechargeType = "0";
                    type = "Topup";
                }
                try {
                    confirmMessage = "Operator : " + operatorName + "\nType : " + type + "\nCustomer ID : " + customerMobileField.getText().toString() + "\nAmount : " + amountField.getText().toString();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    submitButton.setClickable(true);
                }


                confirmDialog.setTitle(R.string.app_name);
                confirmDialog.setIcon(R.drawable.confirmation);
                confirmDialog.setMessage(confirmMessage);
                // Confirm disables its own button and dismisses the dialog, then picks the flow:
                // with gatewayLevel 2, walletLevel 1 and gateway status "1" the payment options
                // are shown, while equal levels or any other status go straight to the wallet. The
                // operator code comes from the static BaseActivity.operatorCode set by the spinner
                // listener.
                confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                        dialog.dismiss();

                        if ((PaymentConfig.gatewayLevel > PaymentConfig.walletLevel) && ApiResponse.getGatewayStatus().equals("1")) {
                            showPaymentOptions(DTH.this, customerMobileField.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType, "DTHRecharge", BaseActivity.operatorCode);
                        } else {
                            payWithWallet(DTH.this, customerMobileField.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType, "DTHRecharge", BaseActivity.operatorCode);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 15000);

                    }
                });

                // Cancelling makes submit clickable again so the user can edit and resubmit.
                confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitButton.setClickable(true);
                        dialog.dismiss();
                    }
                });
                // Making it non-cancelable leaves CONFIRM and CANCEL as the only ways to close it,
                // and those are the paths that manage the button state.
                confirmDialog.setCancelable(false);
                confirmDialog.show();

            }
        });

        // Each selection, including the prompt row, copies the item's operator code into the
        // static BaseActivity.operatorCode used by the payment calls and stores its name and
        // service code for the confirmation text and the info request.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                OperatorItem cd = operatorAdapter.getItem(pos);
                BaseActivity.operatorCode = cd.getOperatorCode();
                operatorName = cd.getOperatorName();
                operatorServiceCode = cd.getServiceId();
                // An empty customer-number label hides the customer-info row; otherwise the row
                // shows that label.
                if (cd.getCustomerNumberLabel().equals("") || cd.getCustomerNumberLabel() == null) {
                    customerInfoLayout.setVisibility(View.GONE);
                } else {
                    customerInfoLayout.setVisibility(View.VISIBLE);
                    customerNumberText.setText(cd.getCustomerNumberLabel());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * The info lookup runs only when a customer number is present and the spinner is past position
     * 0, the prompt row. Focusing the amount field first can also start the customer field's
     * focus-loss lookup.
     */
    class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {

            amountField.requestFocus();

            if (customerMobileField.getText().toString().length() == 0) {
                BasePage.showErrorDialog(DTH.this, "Please Enter Customer Number", R.drawable.error);
                customerMobileField.requestFocus();
            } else if (operatorSpinner.getSelectedItemPosition() == 0) {
                BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
            } else {
                if (BasePage.isNetworkAvailable(DTH.this)) {
                    requestDthInfo();
                }
            }
        }

    }

    /**
     * Dismisses the shared progress dialog so it is not left showing when the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }

    /**
     * Goes to HomePage with CLEAR_TOP and a "backpage" extra of "home", then finishes this
     * activity, instead of returning to whatever screen opened it.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(DTH.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("backpage", "home");
        startActivity(intent);//Pass the class name thats supposed to be navigated to when back is pressed
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * For request code 1, a grant rebuilds the adapter from the already loaded operatorList; a
     * denial only shows an error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operatorList, "d");
                        operatorSpinner.setAdapter(operatorAdapter);
                    } catch (Exception e) {
                        BasePage.showErrorDialog(this, logTag + " - " + this.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showErrorDialog(this, "Permission Compulsary for Image Save", R.drawable.error);
                }
            }
        }
    }

    /**
     * Sends a GDID request carrying the agent mobile number and SMS password from ApiResponse, the
     * selected operator's service code as SERID, and the customer number. The progress dialog is
     * shown only if it is not already up, because checkOperator may have opened it.
     */
    private void requestDthInfo() {

        try {

            if (customerMobileField.getText().toString().length() == 0) {
                customerMobileField.requestFocus();
                BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
            } else {
                if (BasePage.isNetworkAvailable(DTH.this)) {
                    if (!BasePage.isProgressShowing()) {
                        BasePage.showProgressDialog(DTH.this);
                    }

                    String strProduct = "GDID";

                    String baseUrl = UserSession.getBaseUrl() + "OtherService.asmx";
                    String api = "GetDTHInfo_Dynamic";

                    String request = "<MRREQ><REQTYPE>" + strProduct + "</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><SERID>" + operatorServiceCode + "</SERID><MOBILE>" + customerMobileField.getText().toString() + "</MOBILE></MRREQ>";
                    request = buildSoapEnvelope(request, api);
                    ANRequest.PostRequestBuilder strReq = AndroidNetworking.post(baseUrl);
                    strReq.setContentType("application/soap+xml");
                    strReq.addByteBody(request.getBytes());
                    strReq.setTag(api);
                    strReq.setPriority(Priority.HIGH);

                    strReq.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // A zero error code means no HTTP response was received, so only the
                            // detail is logged.
                            if (anError.getErrorCode() != 0) {
                                Log.d(logTag, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {
                                Log.d(logTag, anError.getErrorDetail());
                            }
                            dismissProgressDialog();
                            BasePage.showErrorDialog(DTH.this, DTH.this.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                try {
                                    // The reply wraps JSON in SOAP XML, so the text from the first
                                    // "{" to the last "}" inclusive is parsed. For example
                                    // "<x>{"MRRESP":{...}}</x>" yields just the braces part.
                                    JSONObject mrResp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                                    int statusCode = mrResp.getInt("STCODE");
                                    // STCODE 0 means STMSG is an object whose fields F1 to F6 are
                                    // joined one per line into the info dialog; any other code
                                    // means STMSG is the error text itself.
                                    if (statusCode == 0) {
                                        JSONObject details = mrResp.getJSONObject("STMSG");
                                        String msgBuilder = details.getString("F1") + "\n" +
                                                details.getString("F2") + "\n" +
                                                details.getString("F3") + "\n" +
                                                details.getString("F4") + "\n" +
                                                details.getString("F5") + "\n" +
                                                details.getString("F6");

                                        AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(DTH.this);
                                        infoDialog.setTitle(R.string.app_name);
                                        infoDialog.setMessage(msgBuilder);
                                        infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                                        infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                                        infoDialog.setCancelable(true);
                                        infoDialog.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                        infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                        infoDialog.setPositiveButtonTextColor(R.color.white);
                                        infoDialog.setPositiveButtonClick(new Closure() {
                                            @Override
                                            public void exec() {
                                            }
                                        });
                                        infoDialog.show();

                                    } else {
                                        BasePage.showErrorDialog(DTH.this, mrResp.getString("STMSG"), R.drawable.error);
                                    }
                                    dismissProgressDialog();
                                } catch (Exception e) {
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                    BasePage.showErrorDialog(DTH.this, DTH.this.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    });
                } else {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called back after a wallet is chosen in the payment options, so submit becomes usable again.
     */
    @Override
    public void onWalletSelected(int wallet) {
        submitButton.setClickable(true);
    }

    /**
     * After a payment, re-enables submit, broadcasts a balance update and opens HomePage with
     * CLEAR_TOP, without calling finish here.
     */
    @Override
    public void onPaymentSuccess() {
        submitButton.setClickable(true);
        BasePage.broadcastBalanceUpdate(DTH.this);
        Intent intent = new Intent(DTH.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends a DOPRCH request with the customer number as MOBNO and selects the spinner row that
     * matches the operator in the reply. Selecting a row fires the spinner listener, which
     * overwrites operatorCode, operatorServiceCode and the customer label, so the detected
     * operator fully replaces the user's choice.
     */
    public void checkOperator(final String customerNumber) {
        try {

            // Shown unconditionally, unlike requestDthInfo, so the watcher and the focus handler
            // each open it when they trigger a lookup.
            BasePage.showProgressDialog(DTH.this);

            String strOprreq = "<MRREQ><REQTYPE>DOPRCH</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><MOBNO>" + customerNumber + "</MOBNO></MRREQ>";

            String baseUrl = UserSession.getBaseUrl() + "OtherService.asmx";
            String api = "DTHOperatorCheck";
            strOprreq = buildSoapEnvelope(strOprreq, api);

            ANRequest.PostRequestBuilder strReq = AndroidNetworking.post(baseUrl);
            strReq.setContentType("application/soap+xml");
            strReq.addByteBody(strOprreq.getBytes()); // send body raw
            strReq.setTag(api);
            strReq.setPriority(Priority.HIGH);

            strReq.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    if (anError.getErrorCode() != 0) {
                        Log.d(logTag, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                    } else {
                        Log.d(logTag, anError.getErrorDetail());
                    }
                    dismissProgressDialog();
                    BasePage.showErrorDialog(DTH.this, DTH.this.getResources().getString(R.string.error_occured), R.drawable.error);
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {
                            JSONObject jObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");

                            int statusCode = jObj.getInt("STCODE");
                            // getString returns STMSG as text whether it holds a message or a
                            // nested object, so it can be read before STCODE is checked.
                            String statusMessage = jObj.getString("STMSG");
                            if (statusCode == 0) {
                                JSONObject statusObj = jObj.getJSONObject("STMSG");

                                // The reply's operator name replaces the current one before the
                                // matching row is searched for.
                                operatorName = statusObj.getString("OPER");
                                // Rebuilding the adapter resets the spinner before the matching
                                // row is chosen.
                                operatorAdapter = new OperatorAdapter(DTH.this, R.layout.spinner_item_row, operatorList, "d");
                                operatorSpinner.setAdapter(operatorAdapter);
                                for (int i = 0; i < operatorSpinner.getCount(); i++) {
                                    operatorAdapter.getItem(1);
                                    // The match is a substring test against the upper-cased name,
                                    // so an OPER of "abc" selects the first row whose name
                                    // contains "ABC", such as "ABC DIGITAL"; if no row matches,
                                    // the spinner stays on the prompt row.
                                    if (operatorAdapter.getItem(i).getOperatorName().contains(operatorName.toUpperCase())) {
                                        operatorSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            } else {
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(DTH.this, statusMessage, R.drawable.error);
                                // On a non-zero code, the adapter is rebuilt so the spinner
                                // returns to the prompt row and the user must pick an operator by
                                // hand.
                                operatorAdapter = new OperatorAdapter(DTH.this, R.layout.spinner_item_row, operatorList, "d");
                                operatorSpinner.setAdapter(operatorAdapter);
                            }
                            BasePage.dismissProgressDialog();
                        } catch (Exception e) {
                            BasePage.dismissProgressDialog();

                            e.printStackTrace();
                            BasePage.showErrorDialog(DTH.this, DTH.this.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                    }
                }
            });
        } catch (Exception e) {
            BasePage.dismissProgressDialog();

            e.printStackTrace();
            BasePage.showErrorDialog(DTH.this, DTH.this.getResources().getString(R.string.error_occured), R.drawable.error);
        }


    }
}
