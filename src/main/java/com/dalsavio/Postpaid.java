/*
 * Runs the postpaid bill-payment screen. It reads the operator chosen on the previous screen from
 * the launching Intent, fills an operator spinner, shows the operator logo and lets the user pick
 * the customer number from contacts. The bill-info button posts a SOAP request to
 * OtherService.asmx and shows the returned bill fields in a dialog. The pay button checks the
 * operator, number, amount and optional SMS PIN, asks for confirmation, and then hands off to
 * showPaymentOptions or payWithWallet. The fields operatorCode, serId and serviceName are set from
 * the Intent, overwritten by the spinner, and read by both request paths, so the latest spinner
 * choice wins.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.Helper;
import com.norvalia.WalletInfo;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.google.android.material.textfield.TextInputLayout;
import com.dalsavio.adapter.OperatorAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.listener.HomeActivityHost;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements HomeActivityHost so that payment results come back through onPaymentSuccess and
 * onWalletSelected. Those two callbacks, together with the Cancel button, are the points where the
 * disabled pay button becomes clickable again.
 */
public class Postpaid
        extends BaseActivity implements HomeActivityHost {
    /**
     * A single builder is reused for every confirmation, so each pay tap sets its title, message
     * and buttons again before calling show().
     */
    AlertDialog.Builder confirmDialogBuilder;
    /**
     * Parsed from amountInput on each pay tap. An empty field is rejected before this value is
     * checked, so a stale value from an earlier tap never reaches the payment call.
     */
    int enteredAmount;
    EditText customerMobileInput;
    EditText amountInput;
    TextView noteText;
    TextView operatorNameView;
    Button payButton;
    ImageView operatorImage;
    /**
     * Replaced in onCreate by the "serid" extra. It is later sent as SERID in the bill request and
     * used to fetch the operator logo.
     */
    String serId = "";
    Button offerButton;
    TextView customerNumberText;
    /**
     * Set to "" in onCreate when the extra is absent, so the later equals("") test never runs on
     * null.
     */
    String operatorHelp = "";
    String operatorName = "";
    /**
     * Comes from the postpaidserviceid resource and is passed to loadOperatorServices to choose
     * which operators fill the spinner.
     */
    String serviceId;
    EditText pinInput;
    TextInputLayout pinLayout;
    LinearLayout helpLayout;

    /**
     * Serves as the log tag for network errors, is passed to loadOperatorServices, and prefixes
     * the error text in onRequestPermissionsResult.
     */
    String logTag = "756";
    File imageDir;
    Spinner operatorSpinner;
    OperatorAdapter operatorAdapter;
    ArrayList<OperatorItem> operatorList;
    ImageView backButton;

    /**
     * Used only to build the logo name "po" + operatorId.
     */
    String operatorId;
    String serviceName;

    /**
     * Re-enables the pay button and broadcasts a balance update so other screens can refresh. It
     * then returns to HomePage with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities stacked
     * above an existing HomePage.
     */
    @Override
    public void onPaymentSuccess() {
        payButton.setClickable(true);

        BasePage.broadcastBalanceUpdate(this);

        Intent intentHomePage = new Intent(Postpaid.this, HomePage.class);
        intentHomePage.putExtra("backpage", "home");
        intentHomePage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentHomePage);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * retCode is ignored. The only effect is to let the user tap pay again.
     */
    @Override
    public void onWalletSelected(int retCode) {
        payButton.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 matches the contact picker started from the customer-number field. Any
        // other result, or a cancelled pick, leaves the field unchanged.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String contactNumber = getContactPhoneNumber(data);
            customerMobileInput.setText(contactNumber);
        }
    }

    /**
     * Returns to OperatorGrid with the postpaid label as TAG. finish() removes this screen, so
     * Back does not come back here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, OperatorGrid.class);
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_up_dialog);
        intent.putExtra("TAG", getResources().getString(R.string.lbl_postpaid));
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postpaid);

        // The instanceof check installs the crash handler only once. If a CrashHandler is already
        // in place, re-creating the activity keeps it instead of wrapping it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. It is shifted by one at setSelection because
        // spinner index 0 counts as "no operator".
        int operatorSpnPos = intent.getIntExtra("position", 0);
        operatorId = intent.getStringExtra("oprid");
        serId = intent.getStringExtra("serid");
        operatorCode = intent.getStringExtra("oprCode");
        serviceName = intent.getStringExtra("serName");
        // The header label keeps this Intent value. Later spinner changes update serviceName but
        // never operatorName.
        operatorName = serviceName;
        operatorHelp = intent.getStringExtra("operhelp");

        if (operatorHelp == null) {
            operatorHelp = "";
        }

        new Helper(this);
        serviceId = getResources().getString(R.string.postpaidserviceid);

        customerMobileInput = (EditText) findViewById(R.id.pCustomermobile);
        amountInput = (EditText) findViewById(R.id.pAmount);
        pinInput = (EditText) findViewById(R.id.pPin);
        pinLayout = (TextInputLayout) findViewById(R.id.pin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        operatorImage = (ImageView) findViewById(R.id.oprImage);
        operatorNameView = (TextView) findViewById(R.id.oprName);
        noteText = (TextView) findViewById(R.id.note);
        offerButton = (Button) findViewById(R.id.btnRoffer);
        customerNumberText = (TextView) findViewById(R.id.txtcus_num);
        helpLayout = (LinearLayout) findViewById(R.id.linearLayout);

        showToolbarTitle(serviceName);

        noteText.setText("Note: please verify recharge amount and benefit with your operator before proceeding. Plan have been shown basis latest available information and might not be accurate always. You can choose  to recharge with any amount and benefit will be decided  by your telecom operator.");

        if ("https://www.paydesk.example/mRechargeWSA/".toLowerCase().contains("www.walletshop.example")) {
            operatorSpinner.setVisibility(View.GONE);
        }

        confirmDialogBuilder = new AlertDialog.Builder(this);
        new AlertDialog.Builder(this);

        // Both strings must be non-empty before the WalletInfo ints are overwritten. If parsing
        // fails, the exception is logged to Crashlytics and the earlier WalletInfo values remain;
        // the confirm step later reads them to choose the payment path.
        try {
            if (!ApiResponse.getWalletBalance().equalsIgnoreCase("") && !ApiResponse.getCreditLimit().equalsIgnoreCase("")) {
                WalletInfo.walletBalance = Integer.parseInt(ApiResponse.getWalletBalance());
                WalletInfo.creditLimit = Integer.parseInt(ApiResponse.getCreditLimit());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        operatorList = new ArrayList<>();
        // The list comes from loadOperatorServices using the postpaid service id and the "po"
        // prefix, and the same list backs the adapter below.
        operatorList = loadOperatorServices(this, serviceId, "po", logTag);

        operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operatorList, "po");
        operatorSpinner.setAdapter(operatorAdapter);

        // The PIN field is shown only when an SMS PIN is required. The same flag is checked again
        // at pay time before the PIN is validated.
        if (ApiResponse.isSmsPinRequired()) {
            pinLayout.setVisibility(View.VISIBLE);
            pinInput.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
        }

        // The logo is looked up in three steps: a bundled drawable named "po" + operatorId, then a
        // cached file at imageDir/<directory>/po<id>.jpg, and otherwise a placeholder while
        // fetchServiceLogo downloads it. For example, operatorId "12" looks for drawable po12 and
        // then the file po12.jpg. getIdentifier returns 0 when the drawable does not exist.
        String image = "po" + operatorId;
        imageDir = getImageStorageDir();
        File file = new File(imageDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/po" + operatorId + ".jpg");
        int drawableResourceId = getResources().getIdentifier(image, "drawable", this.getPackageName());
        if (drawableResourceId != 0) {
            RequestCreator request;
            request = Picasso.get().load(drawableResourceId);
            request.placeholder(R.drawable.imagenotavailable);
            request.fit();
            request.error(R.drawable.imagenotavailable);
            request.into(operatorImage);
        } else if (!file.exists()) {
            try {
                RequestCreator request;
                request = Picasso.get().load(R.drawable.imagenotavailable);
                request.fit();
                request.placeholder(R.drawable.imagenotavailable);
                request.error(R.drawable.imagenotavailable);
                request.into(operatorImage);
                // Runs only when neither the drawable nor the cached file exists. Any exception is
                // printed and the placeholder stays.
                fetchServiceLogo(this, this.serId, image, "959");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            RequestCreator requestCreator;
            requestCreator = Picasso.get().load(file);
            requestCreator.fit();
            requestCreator.placeholder(R.drawable.imagenotavailable);
            requestCreator.error(R.drawable.imagenotavailable);
            requestCreator.into(operatorImage);
        }

        operatorNameView.setText(operatorName);
        payButton = (Button) findViewById(R.id.button2);

        // Adds one to the incoming position because index 0 is the empty choice that pay and
        // bill-info both reject. For example, position 2 selects spinner index 3.
        operatorSpinner.setSelection(operatorSpnPos + 1);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Overwrites operatorCode, serviceName and serId with the chosen row. These values
            // then feed the confirmation text, the payment call's operator code and the bill
            // request's SERID.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                OperatorItem operatoritem = operatorAdapter.getItem(position);
                operatorCode = operatoritem.getOprCode();
                serviceName = operatoritem.getServiceName();
                serId = operatoritem.getSerId();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The help line, filled from the "operhelp" extra, is shown only when that extra had text.
        if (operatorHelp.equals("")) {
            helpLayout.setVisibility(View.GONE);
        } else {
            helpLayout.setVisibility(View.VISIBLE);
            customerNumberText.setText(operatorHelp);
        }

        // A tap on the field's right-hand drawable opens the contact picker
        customerMobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Reacts only on ACTION_UP. A tap counts when the raw X is within the width of the
                // right-hand compound drawable (index 2) from the field's right edge. For example,
                // with getRight 1000 and an 80-pixel icon, X ≥ 920 opens the picker. Returning
                // true consumes the tap; other touches return false so normal editing works.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (customerMobileInput.getRight() - customerMobileInput.getCompoundDrawables()[2].getBounds().width())) {
                        Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent2.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent2, 3);
                        return true;
                    }
                }
                return false;
            }
        });

        offerButton.setOnClickListener(new BillInfoClickListener());

        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The amount is parsed only when the field has text. The checks run in this order:
                // operator, number, empty amount, amount ≤ 0. For example, "0" parses to 0 and
                // shows the correct-amount error.
                if (amountInput.getText().toString().length() != 0) {
                    enteredAmount = Integer.parseInt(amountInput.getText().toString());
                }
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                } else if (customerMobileInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    customerMobileInput.requestFocus();
                } else if (amountInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (enteredAmount <= 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                } else {
                    if (ApiResponse.isSmsPinRequired()) {
                        String smsPin = pinInput.getText().toString();
                        // validationMessage is read right after validateSmsPin fails, so it holds
                        // that call's reason. The return stops the flow before the pay button is
                        // disabled.
                        if (!validateSmsPin(Postpaid.this, smsPin)) {
                            BasePage.showErrorDialog(Postpaid.this,validationMessage, R.drawable.error);
                            pinInput.requestFocus();
                            return;
                        }
                    }

                    // Disabled before the dialog opens so repeated taps cannot stack a second
                    // confirmation. Cancel, onWalletSelected and onPaymentSuccess make it
                    // clickable again.
                    payButton.setClickable(false);

                    try {
                        // Uses serviceName from the current spinner choice, not the header label,
                        // and the raw amount text as typed.
                        Postpaid.this.confirmMessage = "Operator : " + serviceName + "\nMobile No : " + customerMobileInput.getText().toString() + "\nAmount : " + amountInput.getText().toString();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                        Crashlytics.logException(ne);
                        BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        payButton.setClickable(true);
                    }

                    confirmDialogBuilder.setTitle(R.string.app_name);
                    confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    confirmDialogBuilder.setMessage(confirmMessage);
                    confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                            dialog.dismiss();
                            // Offers payment options only when the wallet balance exceeds the
                            // credit limit and the wallet flag is "1"; otherwise it pays straight
                            // from the wallet. For example, balance 500, limit 200 and flag "1"
                            // show the options, while flag "0" pays directly. Both calls pass the
                            // number, the amount as a double, "PostPaidBillPay" and operatorCode.
                            if ((WalletInfo.walletBalance > WalletInfo.creditLimit) && ApiResponse.getWalletFlag().equals("1")) {
                                showPaymentOptions(Postpaid.this, customerMobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), "", "PostPaidBillPay", operatorCode);
                            } else {
                                payWithWallet(Postpaid.this, customerMobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), "", "PostPaidBillPay", operatorCode);
                            }
                        }
                    });
                    confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            payButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    // With the dialog not cancelable, leaving it always goes through one of the
                    // two buttons, so the pay button's clickable state is always settled.
                    confirmDialogBuilder.setCancelable(false);
                    confirmDialogBuilder.show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by a pending bill request when the screen leaves
        // the foreground.
        BasePage.dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 1. On a grant it rebuilds the adapter from the existing
        // operatorList so the spinner rows are drawn again; on a denial it shows a message and
        // leaves the adapter as it was.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                BasePage.showErrorDialog(this, "Permission Compulsary for Image Save", R.drawable.error);
            } else {
                try {
                    operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operatorList, "po");
                    operatorSpinner.setAdapter(operatorAdapter);
                } catch (Exception e) {
                    BasePage.showErrorDialog(this, logTag + " - "+getResources().getString(R.string.error_occured), R.drawable.error);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks for a customer number, then an operator selection, then network. When offline, this
     * path does nothing and shows no message.
     */
    class BillInfoClickListener implements View.OnClickListener {
        BillInfoClickListener() {
        }

        public void onClick(View v) {
            if (customerMobileInput.getText().toString().length() == 0) {
                BasePage.showErrorDialog(Postpaid.this, "Please Enter Customer Number", R.drawable.error);
            } else if (operatorSpinner.getSelectedItemPosition() == 0) {
                BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
            } else if (BasePage.isNetworkAvailable(Postpaid.this)) {
                fetchBillInfo();
            }
        }
    }

    /**
     * The number must match ^[6-9][0-9]{9}$, that is, ten digits starting with 6 to 9.
     * "9876543210" passes, while "5876543210" and "987654321" fail and return focus to the field.
     */
    private void fetchBillInfo() {
        try {
            if (customerMobileInput.getText().toString().length() == 0 || !customerMobileInput.getText().toString().matches("^[6-9][0-9]{9}$")) {
                customerMobileInput.requestFocus();
                BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
            } else {
                if (!BasePage.isNetworkAvailable(Postpaid.this)) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }

                BasePage.showProgressDialog(Postpaid.this);
                // The request body is XML of type GPBI. It carries the account mobile number and
                // SMS password from ApiResponse, the current serId and the customer number.
                String strXML = "<MRREQ><REQTYPE>GPBI</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><SERID>" + serId + "</SERID><MOBILE>" + customerMobileInput.getText().toString() + "</MOBILE></MRREQ>";
                // buildSoapEnvelope wraps the XML for the GetPostpaidBillInfo action. The envelope
                // is posted as application/soap+xml bytes, and the tag lets AndroidNetworking
                // cancel the request by name.
                String envelope = buildSoapEnvelope(strXML, "GetPostpaidBillInfo");
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "OtherService.asmx");
                request.setContentType("application/soap+xml");
                request.addByteBody(envelope.getBytes());
                request.setTag("GetPostpaidBillInfo");
                request.setPriority(Priority.HIGH);


                request.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.isEmpty()) {
                            try {
                                // The JSON payload sits inside the SOAP reply, so the text is cut
                                // from the first "{" to the last "}". For example,
                                // "<r>{"MRRESP":{…}}</r>" yields the braced part. If there is no
                                // "{", substring throws and the catch below shows the generic
                                // error.
                                String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                                JSONObject mainObj = new JSONObject(result);
                                JSONObject resultObj = mainObj.getJSONObject("MRRESP");
                                // When STCODE is 0, STMSG is an object holding BILLNO, CNM,
                                // BILLDATE, DUEDATE and AMT. Any other code means STMSG is a plain
                                // message, shown as an error.
                                if (resultObj.getInt("STCODE") == 0) {
                                    JSONObject alertobj = resultObj.getJSONObject("STMSG");
                                    String msg = alertobj.getString("BILLNO") + "\n" + alertobj.getString("CNM") + "\n" +
                                            alertobj.getString("BILLDATE") + "\n" + alertobj.getString("DUEDATE") + "\nBill Amount : " + alertobj.getString("AMT");
                                    AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(Postpaid.this);
                                    infoDialog.setTitle(R.string.app_name);
                                    infoDialog.setMessage(msg);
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
                                    BasePage.showErrorDialog(Postpaid.this, resultObj.getString("STMSG"), R.drawable.error);
                                }
                                // Reached after either branch. The catch below also dismisses the
                                // progress dialog, so a parse failure does not leave the spinner
                                // running.
                                BasePage.dismissProgressDialog();
                            }
                            catch (Exception e) {
                                BasePage.dismissProgressDialog();
                                e.printStackTrace();
                                BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A non-zero code means a server reply came back, so its body is logged as
                        // well. Otherwise only the error detail is logged.
                        if (error.getErrorCode() != 0) {
                            Log.d(logTag,error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail());
                        } else {
                            Log.d(logTag,error.getErrorDetail());
                        }
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
