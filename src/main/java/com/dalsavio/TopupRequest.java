/*
 * Runs a screen where a user asks for a wallet top-up. Payment modes come from the local table, or
 * from the GetPaymentMode service when that table is empty. Bank choices are fetched by a SOAP
 * call only for payment rows past the second, and the request-person radios choose which bank list
 * is loaded. On submit the form is checked in a fixed order, a wallet is picked, the user confirms
 * with the current balance, and an ApiRequest sends the data. The receipt image that goes with the
 * request is held in ApiResponse between the picker result and the send, and the form is reset
 * after a successful reply.
 */
package com.dalsavio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.StringListCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.SpinnerOption;
import com.norvalia.request.ApiRequest;
import com.norvalia.tasks.ListLoaderTask;
import com.google.android.material.textfield.TextInputLayout;
import com.dalsavio.adapter.SpinnerAdapter;
import com.dalsavio.adapter.FilterableArrayAdapter;
import com.dalsavio.listener.HomeActivityHost;
import com.dalsavio.crash.CrashHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HomeActivityHost so that wallet selection reports back through onWalletSelected,
 * which opens the confirmation dialog.
 */
public class TopupRequest extends BaseActivity implements HomeActivityHost {

    /**
     * True while the bank label, bank spinner and upload area are shown (payment position above
     * 1); the radio listeners reload the bank list only when this is set.
     */
    boolean bankOptionsShown;
    DatabaseHelper databaseHelper;
    /**
     * Static, so this adapter and the bank adapter below are shared by every instance of the
     * screen and are replaced each time a list is loaded.
     */
    static FilterableArrayAdapter paymentModeAdapter;
    static SpinnerAdapter bankAdapter;
    /**
     * Left holding the name of the last payment-mode row read from the cursor; the submit path
     * reads the spinner's text instead.
     */
    String selectedPaymentMode;
    ArrayList<String> paymentModes;
    /**
     * The position of the bank spinner is used directly as an index into this list, so the adapter
     * must be built from this same list.
     */
    ArrayList<SpinnerOption> bankList;
    EditText amountField;
    TextView bankLabel;
    Spinner paymentOptionSpinner, bankSpinner;
    RadioButton parentRadio, adminRadio;
    Button submitButton;
    LinearLayout uploadLayout, radioGroupLayout;
    EditText refNoField, smsPinField, remarksField;
    private TextInputLayout smsPinLayout;
    ImageView receiptImage;
    /**
     * amount holds the last parsed value of the amount field, and currentPaymentModeId is scratch
     * space for the cursor loop.
     */
    int amount, currentPaymentModeId;
    /**
     * bankAccountNo and bankId are filled from the chosen bank at submit time and stay empty and 0
     * when no bank list is shown.
     */
    String bankAccountNo = "";
    int bankId = 0;
    /**
     * Server id of the chosen payment mode, looked up from BasePage.codeMap by the spinner's text
     * just before the wallet step.
     */
    int selectedPaymentModeId = 1;
    String walletType;
    /**
     * Request code that matches the gallery chooser result in onActivityResult.
     */
    int imagePickRequestCode = 236;
    Cursor paymentModeCursor = null;
    /**
     * Static bank selection values; this class only ever clears them to empty strings.
     */
    static String selectedBankId, selectedBankName, selectedBankAccount;
    /**
     * Request person sent to the server: "2" means Admin and "1" means Parent, and the two fields
     * must always change together.
     */
    String requestPersonCode = "2";
    String requestPersonName = "Admin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_request);

        // The handler is installed only if none of this type is set yet, so reopening the screen
        // does not replace one CrashHandler with another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.topuprequest));
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TopupRequest.this.onBackPressed();
            }
        });

        // selectedWalletIndex is inherited; 1 selects the regular wallet, and every later path
        // sets it back to 1 after use.
        selectedWalletIndex = 1;
        databaseHelper = new DatabaseHelper(this);
        paymentModes = new ArrayList<>();
        bankList = new ArrayList<>();

        paymentOptionSpinner = (Spinner) findViewById(R.id.paymentOption);
        bankSpinner = (Spinner) findViewById(R.id.bankOption);
        amountField = (EditText) findViewById(R.id.amount);
        remarksField = (EditText) findViewById(R.id.remarks);
        smsPinLayout = (TextInputLayout) findViewById(R.id.TIL_Smspin);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        bankLabel = (TextView) findViewById(R.id.txtbankOption);
        parentRadio = (RadioButton) findViewById(R.id.rd_parent);
        adminRadio = (RadioButton) findViewById(R.id.rd_admin);
        uploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
        smsPinField = (EditText) findViewById(R.id.et_smspin);
        radioGroupLayout = (LinearLayout) findViewById(R.id.radioGroup);
        receiptImage = (ImageView) findViewById(R.id.receipt_image);
        refNoField = (EditText) findViewById(R.id.RefNo);

        // The payment-mode table is read first; the network is used only when the table gives no
        // rows.
        paymentModeCursor = databaseHelper.getAllRows(DatabaseHelper.TABLE_PAYMENT_MODE);

        // The SMS PIN input is shown only when ApiResponse says a PIN is required, and the submit
        // check follows the same flag.
        if (ApiResponse.isSmsPinRequired()) {
            smsPinLayout.setVisibility(View.VISIBLE);
        } else {
            smsPinLayout.setVisibility(View.GONE);
        }

        // Each row adds its name to the spinner list and maps name to ID in BasePage.codeMap. The
        // map is rebuilt from scratch, so the submit lookup finds only names from this table.
        if (paymentModeCursor != null && paymentModeCursor.getCount() > 0) {
            BasePage.codeMap = new HashMap<String, Integer>();
            paymentModeCursor.moveToFirst();
            do {
                int pmId = paymentModeCursor.getInt(paymentModeCursor.getColumnIndex("ID"));
                currentPaymentModeId = pmId;
                String paymentModeName = paymentModeCursor.getString(paymentModeCursor.getColumnIndex("PaymentMode"));
                selectedPaymentMode = paymentModeName;
                paymentModes.add(paymentModeName);
                BasePage.codeMap.put(selectedPaymentMode, currentPaymentModeId);
            } while (paymentModeCursor.moveToNext());
        } else {
            // This load runs asynchronously; the spinner below starts with an empty list until the
            // callback swaps in the loaded adapter.
            loadPaymentModes();
        }

        paymentModeAdapter = new FilterableArrayAdapter(this,
                R.layout.listview_raw, R.id.desc, paymentModes);
        paymentOptionSpinner.setAdapter(paymentModeAdapter);

        // The bank controls start hidden and appear only after a payment row past the second is
        // picked.
        bankLabel.setVisibility(View.GONE);
        bankSpinner.setVisibility(View.GONE);

        receiptImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens any app that can return an image; the result is handled in
                // onActivityResult under imagePickRequestCode.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), imagePickRequestCode);

            }
        });

        paymentOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Positions 0 and 1 hide the bank controls, and higher ones show them. Mode 3
                // loads the admin bank list and mode 2 the parent list, following the radio that
                // is checked at that moment.
                if (position > 1) {
                    bankOptionsShown = true;
                    bankLabel.setVisibility(View.VISIBLE);
                    bankSpinner.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.VISIBLE);
                    loadBankList(adminRadio.isChecked() ? 3 : 2);
                } else {
                    // Going back to an early row drops every piece of bank state, so an earlier
                    // bank choice can't be sent with a mode that needs no bank.
                    bankOptionsShown = false;
                    bankLabel.setVisibility(View.GONE);
                    bankSpinner.setVisibility(View.GONE);
                    bankId = 0;
                    bankAccountNo = "";
                    selectedBankId = "";
                    selectedBankName = "";
                    selectedBankAccount = "";
                    bankList.clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Checking a radio sets the request person and, if bank options are on screen, reloads the
        // bank list for that person (3 for Admin, 2 for Parent).
        adminRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPersonCode = "2";
                    requestPersonName = "Admin";
                    if (bankOptionsShown) {
                        loadBankList(3);
                    }
                }
            }
        });

        parentRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPersonCode = "1";
                    requestPersonName = "Parent";
                    if (bankOptionsShown) {
                        loadBankList(2);
                    }
                }
            }
        });

        // Members above level 1 can only request from their parent, so the choice is hidden and
        // Parent is forced; checking the radio also runs the parent listener.
        if (ApiResponse.getMemberLevel() > 1) {
            radioGroupLayout.setVisibility(View.GONE);
            requestPersonCode = "1";
            requestPersonName = "Parent";
            parentRadio.setChecked(true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // amount keeps its earlier value when the field is empty, but the empty-field
                // check below rejects that case before amount is used.
                if (amountField.getText().toString().length() != 0)
                    amount = Integer.parseInt(amountField.getText().toString());

                // The checks run in order and stop at the first failure, which puts focus on the
                // bad field. Position 0 of the payment spinner counts as no choice made, and an
                // amount of 0 or below is rejected after the empty check.
                if (paymentOptionSpinner.getSelectedItemPosition() <= 0) {
                    BasePage.showErrorDialog(TopupRequest.this, getResources()
                            .getString(R.string.plsselectpaymethod), R.drawable.error);
                    paymentOptionSpinner.requestFocus();
                    return;
                } else if (amountField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(TopupRequest.this,
                            getResources().getString(R.string.plsenteramnt),
                            R.drawable.error);
                    amountField.requestFocus();
                    return;
                } else if (amount <= 0) {
                    BasePage.showErrorDialog(
                            TopupRequest.this,
                            getResources().getString(R.string.plsentercrectamnt),
                            R.drawable.error);
                    amountField.requestFocus();
                    return;
                } else if (remarksField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(TopupRequest.this, "Please Enter Remarks", R.drawable.error);
                    remarksField.requestFocus();
                    return;
                } else if (!adminRadio.isChecked() && !parentRadio.isChecked()) {
                    BasePage.showErrorDialog(TopupRequest.this, "Please Select Request Person", R.drawable.error);
                    return;
                } else if (ApiResponse.isSmsPinRequired()) {
                    String smsePin = smsPinField.getText().toString();
                    if (!validateSmsPin(TopupRequest.this, smsePin)) {
                        BasePage.showErrorDialog(TopupRequest.this, validationMessage, R.drawable.error);
                        smsPinField.requestFocus();
                        return;
                    }
                }

                // The bank is checked only when its spinner is visible, and position 0 counts as
                // no bank chosen. For position 2, bankList.get(2) gives the bank id (parsed to
                // int) and the account number sent with the request.
                if (bankSpinner.getVisibility() == View.VISIBLE) {
                    if (bankSpinner.getSelectedItemPosition() <= 0) {
                        BasePage.showErrorDialog(TopupRequest.this, "Please Select Bank", R.drawable.error);
                        bankSpinner.requestFocus();
                        return;
                    } else {
                        SpinnerOption bankOption = bankList.get(bankSpinner.getSelectedItemPosition());
                        bankId = Integer.parseInt(bankOption.getBankId());
                        bankAccountNo = bankOption.getAccountNo();
                    }
                }

                // The spinner's visible text is the key, so a name missing from codeMap gives null
                // here and the unboxing into the int fails.
                String key = paymentOptionSpinner.getSelectedItem().toString();
                selectedPaymentModeId = BasePage.codeMap.get(key);

                try {
                    // With exactly two wallets the user picks one in a dialog; otherwise the
                    // regular wallet (index 1) is used and the confirmation opens at once.
                    if (ApiResponse.getWalletCount() == 2) {
                        CharSequence walletNames[] = new CharSequence[]{"Regular Wallet", "DMR Wallet"};
                        showWalletSelection(TopupRequest.this, walletNames);
                    } else {
                        selectedWalletIndex = 1;
                        onWalletSelected(selectedWalletIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the banks for the given mode (2 for Parent, 3 for Admin) with a SOAP POST to the
     * base URL's service.asmx and loads them into the bank spinner. A progress dialog stays up
     * until a reply, a parse failure or a network error.
     */
    private void loadBankList(int mode) {
        try {
            BasePage.showProgressDialog(this);
            final String soapBody = buildSoapEnvelope(RequestBuilder.buildRequest("GBL", mode), "GetBankList");
            Request<String> request = new StringRequest(Request.Method.POST, UserSession.getBaseUrl() + "service.asmx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("TopupRequest", response);

                    // Cancels any other queued request with the bank-list tag, so an older fetch
                    // started by a radio change can't overwrite this result.
                    AppController.getInstance().getRequestQueue().cancelAll("BankList_Req");
                    try {
                        // The JSON sits inside the SOAP reply, so everything from the first "{" to
                        // the last "}" is parsed. For "<x>{"MRRESP":{...}}</x>" this keeps just
                        // the braces part.
                        int start = response.indexOf("{");
                        int last = response.lastIndexOf("}");
                        String jsonResponse = response.substring(start, last + 1);
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d("jsonObject", "" + jsonObject);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("MRRESP");
                        ApiResponse.setStatusCode(jsonObject1.getString("STCODE"));
                        // STCODE "0" means success. STMSG may be an array of banks, a single bank
                        // object or a plain message string, and each shape is handled below.
                        if (ApiResponse.getStatusCode().equals("0")) {
                            bankList.clear();
                            bankList = new ArrayList<>();
                            Object json = jsonObject1.get("STMSG");

                            // Each bank entry has to carry BANKID, BANKNAME and ACNO; a missing
                            // key throws JSONException and leads to the generic error dialog.
                            if (json instanceof JSONArray) {
                                JSONArray jsonArray = jsonObject1.getJSONArray("STMSG");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jBankList = jsonArray.getJSONObject(i);

                                    SpinnerOption spinnerOption = new SpinnerOption();
                                    spinnerOption.setBankId(jBankList.getString("BANKID"));
                                    spinnerOption.setBankName(jBankList.getString("BANKNAME"));
                                    spinnerOption.setAccountNo(jBankList.getString("ACNO"));
                                    bankList.add(spinnerOption);
                                }
                            } else if (json instanceof JSONObject) {
                                JSONObject jBankList = jsonObject1.getJSONObject("STMSG");

                                SpinnerOption spinnerOption = new SpinnerOption();
                                spinnerOption.setBankId(jBankList.getString("BANKID"));
                                spinnerOption.setBankName(jBankList.getString("BANKNAME"));
                                spinnerOption.setAccountNo(jBankList.getString("ACNO"));
                                bankList.add(spinnerOption);
                            } else {
                                // A string STMSG with a success code gives no banks, so the
                                // spinner is set to an empty list and the text is only stored.
                                ApiResponse.setStatusMessage(jsonObject1.getString("STMSG"));
                            }

                            if (bankList != null) {
                                bankAdapter = new SpinnerAdapter(TopupRequest.this,
                                        R.layout.listview_raw, bankList);
                                bankSpinner.setAdapter(bankAdapter);
                            }

                            BasePage.dismissProgressDialog();
                        } else {
                            ApiResponse.setStatusMessage(jsonObject1.getString("STMSG"));
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(TopupRequest.this, ApiResponse.getStatusMessage(), R.drawable.error);
                        }
                    } catch (JSONException e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        BasePage.showErrorDialog(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showErrorDialog(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts land here; the dialog text comes from the
                    // inherited getErrorMessage for this screen.
                    VolleyLog.d("TopupRequest", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(TopupRequest.this, getErrorMessage(TopupRequest.this, "TopupRequest", error), R.drawable.error);
                }
            })

            {
                @Override
                public byte[] getBody() {
                    // The SOAP envelope is sent as the raw body, encoded with the platform default
                    // charset.
                    return soapBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // One retry with multiplier 1.0, so the second attempt waits the same
            // BasePage.timeoutMillis as the first.
            int timeout = BasePage.timeoutMillis;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, 1, 1.0f);
            request.setRetryPolicy(policy);

            // add it to the RequestQueue
            AppController.getInstance().addToRequestQueue(request, "BankList_Req");

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the image chooser is handled; a cancel leaves the earlier
        // image and stored data as they are.
        if (requestCode == imagePickRequestCode && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            InputStream inStream = null;
            try {
                inStream = getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The picked image is re-encoded as JPEG at quality 40 and kept as Base64 in
            // ApiResponse. It is sent with the next submission, until the form is reset after a
            // sent request or another image is picked.
            Bitmap bmap = BitmapFactory.decodeStream(inStream);
            String base64Str = BasePage.encodeBitmapBase64(bmap, Bitmap.CompressFormat.JPEG, 40);
            ApiResponse.setImageBase64(base64Str);
            // The file name and extension are taken from the picked item's display name, so they
            // describe the source file even though the data sent is JPEG.
            storeReceiptFile(this, imageUri);
            // Picasso shows the chosen image in the tap target, center-cropped to fit its bounds.
            RequestCreator requestCreator = Picasso.get().load(imageUri);
            requestCreator.noPlaceholder();
            requestCreator.centerCrop();
            requestCreator.fit();
            requestCreator.into(receiptImage);

        }

    }

    /**
     * Stores the name without its extension and the extension itself in ApiResponse, for ".jpg",
     * ".png" and ".jpeg" names. For "receipt.jpg" this gives "receipt" and "jpg", and for
     * "scan.jpeg" it gives "scan" and "jpeg". A name matching none of these leaves the earlier
     * values.
     */
    public void storeReceiptFile(Context context, Uri uri) {

        final String fName = getFileNameFromUri(uri, this);

        // The checks test whether the text appears anywhere in the name, and the last one that
        // matches wins. The cut length (4 or 5) assumes the extension with its dot is at the end.
        if(fName.contains("jpg")) {
            final String fNameTmp = getFileNameFromUri(uri, this).substring(0, fName.length() - 4);
            ApiResponse.setImageFileName(fName.substring(0, fName.length() - 4));
            ApiResponse.setImageExtension("jpg");
        }

        if(fName.contains("png")) {
            final String fNameTmp = getFileNameFromUri(uri, this).substring(0, fName.length() - 4);
            ApiResponse.setImageFileName(fName.substring(0, fName.length() - 4));
            ApiResponse.setImageExtension("png");
        }

        if(fName.contains("jpeg")) {
            final String fNameTmp = getFileNameFromUri(uri, this).substring(0, fName.length() - 5);
            ApiResponse.setImageFileName(fName.substring(0, fName.length() - 5));
            ApiResponse.setImageExtension("jpeg");
        }
    }

    /**
     * Loads payment modes from the GetPaymentMode service, reading "ID" and "NAME" fields, and
     * rebuilds the spinner adapter with the list when it arrives.
     */
    void loadPaymentModes() {
        try {
            new ListLoaderTask(this, new StringListCallback() {
                @Override
                public void onListLoaded(ArrayList<String> list) {
                    paymentModes = list;
                    paymentModeAdapter = new FilterableArrayAdapter(TopupRequest.this,
                            R.layout.listview_raw, R.id.desc, paymentModes);
                    paymentOptionSpinner.setAdapter(paymentModeAdapter);
                }
            }, "ID", "NAME", true).load("GetPaymentMode");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start the load only logs and installs a fresh CrashHandler; the spinner
            // keeps whatever list it had.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    /**
     * Builds the confirmation text from the balance of the chosen wallet. The choice is read from
     * the inherited selectedWalletIndex, not the parameter.
     */
    @Override
    public void onWalletSelected(int walletIndex) {
        try {
            String balance = ApiResponse.getBalance();
            // The balance string holds the regular and DMR amounts split by "|". For "1500|200",
            // wallet 2 shows "200" and the regular wallet shows "1500"; without a "|", the whole
            // string is used for the regular wallet.
            if (selectedWalletIndex == 2) {
                walletType = getResources().getString(R.string.dmr_bal);
                balance = balance.substring(balance.indexOf("|") + 1);
            } else {
                walletType = "Regular";
                if (balance.contains("|"))
                    balance = balance.substring(0, balance.indexOf("|"));
            }
            String confirmMessage = "Are you sure you want to send topup request?" +
                    " \nTopup Amount : " + amountField.getText().toString() +
                    "\nWallet Type : " + walletType +
                    "\nRequest To : " + requestPersonName +
                    "\nCurrent Bal : " + balance;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.confirmation);
            builder.setTitle(R.string.app_name);
            builder.setMessage(confirmMessage);
            // Only Confirm sends the request; Cancel closes the dialog and leaves the form filled
            // in. The dialog can't be dismissed by touching outside it.
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    try {
                        submitTopupRequest(TopupRequest.this, selectedWalletIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the top-up with the payment mode id, amount, bank id, remarks, wallet index, request
     * person code, account number and the stored receipt name, extension and Base64 data. The
     * reference number is sent empty when its field is blank.
     */
    private void submitTopupRequest(Context context, int walletIndex) {

        String refNo = "";
        if (refNoField.getText().length() > 0)
            refNo = refNoField.getText().toString();

        // Without a network connection nothing is sent and only an error dialog is shown.
        if (BasePage.isNetworkAvailable(context)) {
            ApiRequest asyncUpdate = new ApiRequest(this,
                    new ApiCallback() {

                        public void onResponse(String result) {

                            // ApiRequest stores the reply in ApiResponse before this callback;
                            // code "0" shows the server's message and resets the form when the
                            // user taps OK.
                            if (ApiResponse.getStatusCode().equals("0")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        TopupRequest.this);
                                builder.setTitle(R.string.app_name);
                                builder.setMessage(ApiResponse.getStatusMessage());
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                // Setting the adapter again returns the spinner to
                                                // its first row, the placeholder that the submit
                                                // check rejects, and its listener then clears the
                                                // bank state.
                                                paymentOptionSpinner.setAdapter(paymentModeAdapter);
                                                amountField.setText("");
                                                remarksField.setText("");
                                                bankLabel.setVisibility(View.VISIBLE);
                                                bankSpinner.setVisibility(View.GONE);
                                                selectedWalletIndex = 1;
                                                refNoField.setText("");
                                                // Checking Admin runs its listener; bankOptionsShown
                                                // is cleared just after, so no bank list is loaded
                                                // from here.
                                                adminRadio.setChecked(true);
                                                amountField.requestFocus();
                                                bankOptionsShown = false;
                                                selectedBankId = "";
                                                selectedBankName = "";
                                                selectedBankAccount = "";
                                                requestPersonCode = "2";
                                                requestPersonName = "Admin";
                                                // Members above level 1 request from their parent only.
                                                if (ApiResponse.getMemberLevel() > 1) {
                                                    parentRadio.setChecked(true);
                                                }
                                                // The upload area is hidden, the placeholder icon
                                                // comes back and the stored receipt is cleared, so
                                                // the next request doesn't carry this image.
                                                uploadLayout.setVisibility(View.GONE);
                                                if (Build.VERSION.SDK_INT >= 21) {
                                                    receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                                } else {
                                                    receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                                }
                                                ApiResponse.setImageBase64("");
                                                ApiResponse.setImageFileName("");
                                                ApiResponse.setImageExtension("");

                                               // The PIN field of the TextInputLayout is cleared;
                                               // requireNonNull fails fast if the layout has no
                                               // EditText.
                                               Objects.requireNonNull(smsPinLayout.getEditText()).setText("");
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show(); // show it

                            } else {
                                BasePage.showErrorDialog(TopupRequest.this, ApiResponse.getStatusMessage(), R.drawable.error);
                            }
                            // Runs after every reply, success or not, so each submission starts
                            // again from the regular wallet.
                            selectedWalletIndex = 1;
                        }
                    }, "" + selectedPaymentModeId, amountField.getText().toString(),
                    "" + bankId,
                    remarksField.getText().toString(), "" + walletIndex
                    , requestPersonCode, bankAccountNo, ApiResponse.getImageFileName()
                    , ApiResponse.getImageExtension(), ApiResponse.getImageBase64(), refNo, "", "", "");
            asyncUpdate.execute("TopupRequest");
        } else {
            BasePage.showErrorDialog(TopupRequest.this, getResources()
                    .getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Required by HomeActivityHost; this screen has nothing to reset through this path.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and brings HomePage to the front with the stack above it
        // cleared, passes "backpage" as "home" and slides in from the left.
        finish();
        Intent i = new Intent(this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog, so one started by a bank fetch doesn't stay attached to
        // a screen that is no longer in front.
        BasePage.dismissProgressDialog();
    }

}
