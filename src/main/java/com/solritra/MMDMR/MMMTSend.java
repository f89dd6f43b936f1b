/*
 * Sends money from a looked-up sender to one of that sender's saved beneficiaries, through a SOAP
 * service whose replies carry a JSON object under MRRESP with STCODE and STMSG. The flow runs:
 * obtain a location, look up the sender by mobile number in loadCustomer, list the beneficiaries,
 * and open the send sheet for one. It then asks for a charge quote in fetchTransferDetails and,
 * once the user confirms, posts the transfer in submitTransfer. An unknown sender (STCODE 2) is
 * offered the registration sheet, which RegisterClickListener and AddCustomerCallback handle
 * before the lookup runs again. The package-private inputs, selectedBeneficiary, charge and
 * totalAmount are shared with those helper classes and TransferDetailCallback.
 */
package com.solritra.MMDMR;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.HelperConstants;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.solritra.MMDMR.adapter.BeneficiaryAdapter;
import com.solritra.MMDMR.listener.BeneficiaryListener;
import com.solritra.MMDMR.model.Beneficiary;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BeneficiaryListener lets the adapter report a send tap by list position and hand back the list
 * after a beneficiary is verified or deleted.
 */
public class MMMTSend extends MMBasePage implements BeneficiaryListener, c.h.a.c.a_2 {

    /**
     * Stays 0 until a sender lookup succeeds, then becomes 1. The lookup's error, empty-reply and
     * exception paths set it back to 0, and the submit button starts a lookup only while it is 0.
     */
    private int submitState = 0;
    String tag = MMMTSend.class.getSimpleName();
    LoadingButton submitButton;
    EditText senderMobileInput;
    private LinearLayout inputLayout;
    private LinearLayout detailLayout;
    private TextView senderNameView;
    private TextView senderMobileView;
    private TextView noResultView;
    private TextView senderLimitView;
    /**
     * helper builds the SOAP envelope for each request; basePage shows the error and success
     * messages, also on behalf of the helper classes.
     */
    BasePage helper;
    private SenderPrefs senderPrefs;
    /**
     * Backs the adapter and is indexed by position in onSendClick. loadCustomer appends to it, so
     * a reload must clear it first.
     */
    private ArrayList<Beneficiary> beneficiaries;
    private BeneficiaryAdapter beneficiaryAdapter;
    MMBasePage basePage;
    /**
     * Set by onSendClick and cleared by the send sheet's cancel button. The quote request, the
     * confirmation text and the transfer request all read it.
     */
    Beneficiary selectedBeneficiary;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton filterButton;
    private BottomDialog sendDialog;
    EditText registerMobileInput;
    BottomDialog registerDialog;
    private View sendDialogView;
    private View registerDialogView;
    private EditText sendAmountInput;
    private EditText smsPinInput;
    private boolean isLoading;
    private RadioButton neftRadio;
    private RadioButton impsRadio;
    private TextView summaryNameView;
    private TextView summaryAccountView;
    /**
     * Filled from the quote by TransferDetailCallback; empty until the first successful quote.
     */
    String charge = "";
    String totalAmount = "";
    /**
     * Page number passed to the adapter on pull-to-refresh; it cycles through 1 to 5.
     */
    private int pageIndex = 0;
    String[] requiredPermissions;
    private LocationManager locationManager;
    private Criteria locationCriteria;
    private String locationProvider;
    private Location lastLocation;
    /**
     * Empty until a location is known. These are sent with the sender lookup and the transfer, and
     * the submit button checks latitude and longitude before any lookup.
     */
    private String longitude = "";
    private String latitude = "";
    private String accuracy = "";
    EditText firstNameInput;
    EditText lastNameInput;
    EditText pincodeInput;
    EditText otpInput;
    /**
     * Set only on the branch of checkLocationPermission that finds no last known location, which
     * also creates locationHelper; n and requestLocationPermission rely on both.
     */
    String[] locationPermissions;
    private c.h.a.b.b_2 permissionDialog;
    private c.e.a.b.a_2 locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mm_mt_sendmoney);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.ip_send_money));

        ((ImageView) findViewById(com.norvalia.R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitButton =(LoadingButton) findViewById(R.id.btnSubmit);
        senderMobileInput =(EditText) findViewById(R.id.senderMob);
        inputLayout = (LinearLayout) findViewById(R.id.senderInputLayout);
        detailLayout = (LinearLayout) findViewById(R.id.senderDetailLayout);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_recycler_view);
        senderNameView = (TextView) findViewById(R.id.sender_name);
        senderMobileView = (TextView) findViewById(R.id.sender_mobile);
        noResultView = (TextView) findViewById(R.id.nofound);
        filterButton = findViewById(R.id.fab_filter);
        helper = new BasePage();
        senderPrefs = new SenderPrefs(MMMTSend.this);
        beneficiaries = new ArrayList<>();
        basePage = new MMBasePage();
        ArrayList<String> spinnerState = new ArrayList<>();
        helper.loadStates(this, HelperConstants.STATES);
        senderLimitView = (TextView) findViewById(R.id.sender_limit);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String senderMobNo = senderMobileInput.getText().toString();

                if(!senderMobNo.isEmpty() && !senderMobNo.equals("")){
                    // the sender lookup needs a known location; otherwise ask for it first
                    if(!latitude.equals("") && !longitude.equals("")){
                        submitButton.startLoading();
                        // Sends the lookup only while no sender has been loaded yet.
                        if (submitState == 0) {
                            loadCustomer(senderMobNo);
                        }
                        return;
                    }
                    // Without a location this click sends nothing. It asks for permission, or for
                    // a fix when permission is already held, and the user must tap again once
                    // latitude and longitude are stored.
                    if(!BasePage.hasPermissions(MMMTSend.this, requiredPermissions)){
                        ActivityCompat.requestPermissions(MMMTSend.this, requiredPermissions, 1);
                    }else{
                        checkLocationPermission();
                    }
                }else{
                    basePage.showErrorMessage(MMMTSend.this,"Kindly Provide Sender Mobile No.");
                }
            }
        });

        // Assigned after the submit listener is set, which works because the listener reads the
        // array only when clicked.
        requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if(!BasePage.hasPermissions(MMMTSend.this, requiredPermissions)){
            ActivityCompat.requestPermissions(MMMTSend.this, requiredPermissions, 1);
        }else{
            checkLocationPermission();
        }

        try {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The send sheet's view is inflated once and reused by each BottomDialog built in
            // onSendClick, so its inputs keep their values until cancel or a successful transfer
            // clears them.
            sendDialogView = layoutInflater.inflate(R.layout.mm_send_detail_custom_view, null);

            Button cancelButton = (Button) sendDialogView.findViewById(R.id.bottomDialog_cancel);
            Button proceedButton = (Button) sendDialogView.findViewById(R.id.bottomDialog_send);
            sendAmountInput = (EditText) sendDialogView.findViewById(R.id.send_amount);
            smsPinInput = (EditText) sendDialogView.findViewById(R.id.smsPin);
            neftRadio = sendDialogView.findViewById(R.id.radioNEFT);
            impsRadio = sendDialogView.findViewById(R.id.radioIMPS);
            summaryNameView = sendDialogView.findViewById(R.id.summary_recepient_name);
            summaryAccountView = sendDialogView.findViewById(R.id.summary_recepient_acno);

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // readInt defaults to 0, so a missing flag counts as disabled; with both modes
                    // off nothing is sent.
                    if (senderPrefs.readInt(SenderPrefs.neftStatusKey,0) == 0 && senderPrefs.readInt(SenderPrefs.impsStatusKey,0) == 0) {
                        basePage.showErrorMessage(MMMTSend.this,"Temporary Services Not Available");
                        return;
                    }
                    String sendAmount = sendAmountInput.getText().toString();
                    String smsPin = smsPinInput.getText().toString();
                    if (sendAmount.length() <= 0) {
                        basePage.showErrorMessage(MMMTSend.this,"Kindly Enter Amount");
                        return;
                    }
                    // The pin is compared with ApiResponse.getSmsPassword() on the device before
                    // any request; the field's text is read again later and sent with the quote
                    // and the transfer.
                    if (!smsPin.equals(ApiResponse.getSmsPassword())) {
                        basePage.showErrorMessage(MMMTSend.this,"Kindly Check SMS Pin");
                        return;
                    }
                    // 1 = IMPS, 2 = NEFT
                    int trnMode = impsRadio.isChecked() ? 1 : 2;
                    fetchTransferDetails(sendAmount, trnMode);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the sheet so the next beneficiary starts with an empty amount and pin
                    // and with IMPS chosen.
                    selectedBeneficiary = null;
                    sendAmountInput.setText("");
                    smsPinInput.setText("");
                    summaryNameView.setText("");
                    summaryAccountView.setText("");
                    impsRadio.setChecked(true);
                    sendDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
        }

        try {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated once like the send sheet; each STCODE 2 reply builds a new BottomDialog
            // around this same view.
            registerDialogView = layoutInflater.inflate(R.layout.mm_registration_custom_layout, null);

            Button cancelButton = (Button) registerDialogView.findViewById(R.id.bottomDialog_cancel);
            Button proceedButton = (Button) registerDialogView.findViewById(R.id.bottomDialog_register);
            otpInput = (EditText) registerDialogView.findViewById(R.id.otp);
            registerMobileInput = (EditText) registerDialogView.findViewById(R.id.SenderMob);
            firstNameInput = (EditText) registerDialogView.findViewById(R.id.SenderFName);
            lastNameInput = (EditText) registerDialogView.findViewById(R.id.SenderLName);
            pincodeInput = (EditText) registerDialogView.findViewById(R.id.SenderPincode);
            pincodeInput.setText(ApiResponse.getPincode());
            proceedButton.setOnClickListener(new RegisterClickListener(this));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears each field except the mobile number, which the STCODE 2 path
                    // overwrites before showing the sheet again.
                    firstNameInput.setText("");
                    lastNameInput.setText("");
                    otpInput.setText("");
                    pincodeInput.setText("");
                    registerDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of adding a recipient comes back through onActivityResult, which
                // reloads the sender on RESULT_OK.
                Intent i = new Intent(MMMTSend.this, MMAddRecipient.class);
                startActivityForResult(i, AppConstants.REQUEST_ADD_RECIPIENT);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores the request code and grant array and checks both location permissions again
        // directly.
        if(BasePage.hasPermissions(this, requiredPermissions)){
            checkLocationPermission();
        }
    }

    @Override
    protected void onResume() {
        // Runs on each return to the foreground, so a new location is taken whenever the
        // permissions are already held.
        if(BasePage.hasPermissions(this, requiredPermissions)){
            checkLocationPermission();
        }
        super.onResume();
    }

    @SuppressLint("MissingPermission")
    private void checkLocationPermission(){
        // Both fine and coarse permissions are needed. Without them nothing happens here and the
        // location strings keep their old values.
        if(ContextCompat.checkSelfPermission(MMMTSend.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MMMTSend.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationCriteria = new Criteria();
            // Asks for coarse accuracy at no cost. getBestProvider with enabledOnly false may name
            // a disabled provider, and a null last location falls through to the helper branch
            // below.
            locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
            locationCriteria.setCostAllowed(false);
            locationProvider = locationManager.getBestProvider(locationCriteria, false);
            lastLocation = locationManager.getLastKnownLocation(locationProvider);

            if(lastLocation != null){
                // Stored as strings by concatenation; for example, a latitude of 12.5 becomes
                // "12.5".
                latitude = lastLocation.getLatitude()+"";
                longitude = lastLocation.getLongitude()+"";
                accuracy = lastLocation.getAccuracy()+"";
            }else{
                // One helper for the screen: a repeated start replaces its earlier updates.
                if (locationHelper == null) {
                    locationHelper = new c.e.a.b.a_2(this);
                }
                // Only fine location is requested on this path, and n compares the granted list
                // against this one-element array.
                locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                requestLocationPermission(locationPermissions);
            }
        }

    }

    /**
     * Posts the MGC lookup for a sender number and fills the screen from the reply. It is
     * package-private so AddCustomerOkListener can call it, and it also runs from the submit
     * button and after a recipient is added.
     */
    final void loadCustomer(final String senderMobileNo){
        String sGCust = RequestBuilder.buildGetCustomerRequest("MGC",senderMobileNo,longitude,latitude,accuracy);
        final String requestBody = helper.buildSoapEnvelope(sGCust, "MM_GetCustomer");
        // Each request on this screen goes to DMRService.asmx under the session's base URL, as
        // application/soap+xml with the envelope as raw bytes, tagged with its SOAP method name.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestBody.getBytes());
        request.setTag("MM_GetCustomer");
        request.setPriority(Priority.HIGH);

        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                // ANError has code 0 when no HTTP response arrived, so the code and body are
                // logged only for real server replies.
                if (error.getErrorCode() != 0) {
                    Log.d(tag, "onError errorCode : " + error.getErrorCode());
                    Log.d(tag, "onError errorBody : " + error.getErrorBody());
                }
                Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                submitButton.loadingFailed();
                basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
                // Set back to 0 so that the next click retries the lookup.
                submitState = 0;
            }

            @Override
            public void onResponse(String response) {
                if(!response.isEmpty()){
                    try {
                        // Keeps only the text from the first '{' to the last '}'; in a reply like
                        // <r>{"MRRESP":{...}}</r> that is the JSON object. With no braces,
                        // substring throws and the catch below reports the common error.
                        JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                        Log.d(tag, jsonObject + "" );
                        JSONObject result = jsonObject.getJSONObject("MRRESP");
                        int status=result.getInt("STCODE");

                        // STCODE 0 loads the sender and 2 offers registration; any other code
                        // shows STMSG and keeps the number input visible.
                        if (status == 0) {
                            submitButton.loadingSuccessful();
                            // The success animation is shown, then after 2000 ms the button
                            // returns to its normal state.
                            submitButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.reset();
                                }
                            }, 2000);
                            submitState = 1;
                            // Hides the keyboard only if some view has focus, since
                            // getCurrentFocus can return null.
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            // On success STMSG is an object holding the sender, unlike the error
                            // paths, where it is text.
                            JSONObject senderDetails = result.getJSONObject("STMSG");

                            // Saves the sender number, the first and last names joined by one
                            // space, the IMPS and NEFT flags and ACVC. submitTransfer and
                            // fetchTransferDetails read the sender number from senderPrefs rather
                            // than from the input.
                            senderPrefs.saveSenderData(senderDetails.getString("CNO"),
                                    senderDetails.getString("FNM") + " " + senderDetails.getString("LNM"),
                                    senderDetails.getInt("IMPS"),
                                    senderDetails.getInt("NEFT"),
                                    senderDetails.getString("ACVC"));
                            senderNameView.setText(senderDetails.getString("FNM") + " " + senderDetails.getString("LNM"));
                            senderMobileView.setText(senderDetails.getString("CNO"));
                            senderLimitView.setText(senderDetails.getString("LIMIT"));
                            // RECP is optional; without it the list and no-result views are left
                            // as they were.
                            if (senderDetails.has("RECP")) {
                                JSONObject jsonRecipientObject = senderDetails.getJSONObject("RECP");
                                // BLIST is an array for several beneficiaries, a single object for one
                                Object blistObject = jsonRecipientObject.get("BLIST");
                                // Both shapes produce the same Beneficiary fields: an array of n
                                // entries adds n items, a single object adds one, and any other
                                // type adds none. Items are appended, so callers that reload, such
                                // as onActivityResult, clear the list first.
                                if (blistObject instanceof JSONArray) {
                                    JSONArray jsonArray = jsonRecipientObject.getJSONArray("BLIST");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonBeneficiaryObject = jsonArray.getJSONObject(i);
                                        Beneficiary beneficiary = new Beneficiary();
                                        beneficiary.setBeneficiaryId(jsonBeneficiaryObject.getString("BID"));
                                        beneficiary.setBankId(jsonBeneficiaryObject.getString("BKID"));
                                        beneficiary.setBankName(jsonBeneficiaryObject.getString("BNKNM"));
                                        beneficiary.setName(jsonBeneficiaryObject.getString("BNM"));
                                        beneficiary.setMobile(jsonBeneficiaryObject.getString("BMOB"));
                                        beneficiary.setIfsc(jsonBeneficiaryObject.getString("IFSC"));
                                        beneficiary.setAccountNo(jsonBeneficiaryObject.getString("ACNO"));
                                        beneficiary.setVerified(jsonBeneficiaryObject.getInt("VER"));
                                        beneficiary.setVerifyStatus(jsonBeneficiaryObject.getString("IVER"));
                                        beneficiaries.add(beneficiary);
                                    }
                                }
                                else if (blistObject instanceof JSONObject) {
                                    JSONObject jsonBeneficiaryObject = jsonRecipientObject.getJSONObject("BLIST");
                                    Beneficiary beneficiary = new Beneficiary();
                                    beneficiary.setBeneficiaryId(jsonBeneficiaryObject.getString("BID"));
                                    beneficiary.setBankId(jsonBeneficiaryObject.getString("BKID"));
                                    beneficiary.setBankName(jsonBeneficiaryObject.getString("BNKNM"));
                                    beneficiary.setName(jsonBeneficiaryObject.getString("BNM"));
                                    beneficiary.setMobile(jsonBeneficiaryObject.getString("BMOB"));
                                    beneficiary.setIfsc(jsonBeneficiaryObject.getString("IFSC"));
                                    beneficiary.setAccountNo(jsonBeneficiaryObject.getString("ACNO"));
                                    beneficiary.setVerified(jsonBeneficiaryObject.getInt("VER"));
                                    beneficiary.setVerifyStatus(jsonBeneficiaryObject.getString("IVER"));
                                    beneficiaries.add(beneficiary);
                                }

                                // beneficiaries is created in onCreate and is never null here, so
                                // this tests for an empty list. An empty list shows the no-result
                                // text and hides the list.
                                if (beneficiaries!= null && beneficiaries.size() > 0) {
                                    if (noResultView.getVisibility() == View.VISIBLE) {
                                        noResultView.setVisibility(View.GONE);
                                    }
                                    if (swipeRefresh.getVisibility() == View.GONE) {
                                        swipeRefresh.setVisibility(View.VISIBLE);
                                    }
                                    // Builds a new adapter from the whole list each time.
                                    setupBeneficiaryList();
                                }else{
                                    noResultView.setVisibility(View.VISIBLE);
                                    swipeRefresh.setVisibility(View.GONE);
                                }
                            }
                            // invalidateOptionsMenu has the options menu rebuilt; the number input
                            // is then swapped for the sender details.
                            isLoading = false;
                            invalidateOptionsMenu();
                            inputLayout.setVisibility(View.GONE);
                            detailLayout.setVisibility(View.VISIBLE);

                        }else if(status == 2){
                            // sender not found: offer the registration dialog
                            submitButton.loadingFailed();
                            // The dialog is cancelable, and only its button opens the registration
                            // sheet. Dismissing it any other way leaves the user on the number
                            // input.
                            AwesomeErrorDialog errorDialog = new AwesomeErrorDialog(MMMTSend.this);
                            errorDialog.setTitle(UserSession.getAppName());
                            errorDialog.setMessage(result.getString("STMSG"));
                            errorDialog.setColoredCircle(R.color.dialogErrorBackgroundColor);
                            errorDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                            errorDialog.setCancelable(true);
                            errorDialog.setButtonText(getString(R.string.dialog_ok_button));
                            errorDialog.setButtonBackgroundColor(R.color.dialogErrorBackgroundColor);
                            errorDialog.setButtonText(getString(R.string.dialog_ok_button));
                            errorDialog.setErrorButtonClick(new Closure() {
                                @Override
                                public void exec() {
                                    // The sheet opens with the number that was looked up, in a new
                                    // non-cancelable BottomDialog around the reused registration
                                    // view.
                                    registerMobileInput.setText(senderMobileNo);
                                    BottomDialog.Builder builder = new BottomDialog.Builder(MMMTSend.this);
                                    builder.setTitle(getResources().getString(R.string.ip_registration));
                                    builder.setIcon(UserSession.getAppIcon());
                                    builder.setCancelable(false);
                                    builder.setCustomView(registerDialogView);
                                    registerDialog = builder.build();
                                    registerDialog.show();
                                }
                            });
                            errorDialog.show();
                        }else{
                            submitButton.loadingFailed();
                            basePage.showErrorMessage(MMMTSend.this,result.getString("STMSG"));
                            inputLayout.setVisibility(View.VISIBLE);
                            detailLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                        // Covers missing keys, wrong value types and replies without braces.
                        submitButton.loadingFailed();
                        ex.printStackTrace();
                        basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
                        submitState = 0;
                    }
                } else {
                    submitButton.loadingFailed();
                    basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
                    submitState = 0;
                }
            }
        });
    }

    private void setupBeneficiaryList(){
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_recycler_view);

        // Columns follow the width in dp: 1200 or more gives a 3-column grid, 800 to 1199 gives
        // two columns, and anything narrower gives a single-column list.
        if (getScreenWidthDp() >= 1200) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }
        else if (getScreenWidthDp() >= 800) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        beneficiaryAdapter = new BeneficiaryAdapter(this);
        recyclerView.setAdapter(beneficiaryAdapter);
        beneficiaryAdapter.addAll(beneficiaries);
        beneficiaryAdapter.addFooter();

        beneficiaryAdapter.removeFooter();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_recycler_view);
        swipeRefresh.setColorSchemeResources(
                R.color.google_blue,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow
        );
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 2000 ms the adapter's refresh receives the next page number and the
                // spinner stops.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex cycles: from 0 the calls run refresh(1) up to refresh(5), then
                        // at 5 it resets to 0 so the next pull gives refresh(1) again.
                        if (pageIndex > 4) {
                            pageIndex = 0;
                        }
                        beneficiaryAdapter.refresh(++pageIndex);

                        swipeRefresh.setRefreshing(false);
                    }
                }, 2000);
            }
        });

    }

    @Override
    public void onSendClick(int beneficiaryPosition) {
        // With both modes disabled, the radios are unchecked and the sheet is not opened.
        if (senderPrefs.readInt(SenderPrefs.neftStatusKey,0) == 0 && senderPrefs.readInt(SenderPrefs.impsStatusKey,0) == 0) {
            impsRadio.setChecked(false);
            neftRadio.setChecked(false);
            basePage.showErrorMessage(MMMTSend.this,"Temporary Services Not Available");
            return;
        }

        // Each mode's radio is hidden while its flag is 0.
        if (senderPrefs.readInt(SenderPrefs.impsStatusKey,0) == 0) {
            impsRadio.setVisibility(View.GONE);
        } else {
            impsRadio.setVisibility(View.VISIBLE);
        }
        if (senderPrefs.readInt(SenderPrefs.neftStatusKey,0) == 0) {
            neftRadio.setVisibility(View.GONE);
        } else {
            neftRadio.setVisibility(View.VISIBLE);
        }
        // IMPS is chosen whenever it is enabled or NEFT is not. Both on gives IMPS, only IMPS
        // gives IMPS, and only NEFT gives NEFT.
        RadioButton selectedRadio = (senderPrefs.readInt(SenderPrefs.neftStatusKey,0) == 0) || (senderPrefs.readInt(SenderPrefs.impsStatusKey,0) != 0)
                ? impsRadio
                : neftRadio;
        selectedRadio.setChecked(true);

        // The position comes from the adapter, which was filled from this same list, so it indexes
        // beneficiaries directly; an out-of-range position throws.
        selectedBeneficiary = beneficiaries.get(beneficiaryPosition);
        summaryNameView.setText(selectedBeneficiary.getName()+" - "+selectedBeneficiary.getMobile());
        summaryAccountView.setText("Account No "+selectedBeneficiary.getAccountNo());
        // A new non-cancelable BottomDialog is built around the reused sheet view on each tap.
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ip_send_money));
        builder.setIcon(UserSession.getAppIcon());
        builder.setCancelable(false);
        builder.setCustomView(sendDialogView);
        sendDialog = builder.build();
        sendDialog.show();

    }

    @Override
    public void onBeneficiaryVerified(ArrayList<Beneficiary> beneficiaries, String message) {
        basePage.showSuccessMessage(MMMTSend.this, message);
        if(beneficiaries != null && beneficiaries.size()>0){
            this.beneficiaries.clear();
            this.beneficiaries.addAll(beneficiaries);
            beneficiaryAdapter.clear();
            beneficiaryAdapter.addAll(this.beneficiaries);
        }else{
            noResultView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBeneficiaryListChanged(ArrayList<Beneficiary> beneficiaries) {
        try{
            // The success message appears before the list is checked; a non-empty list replaces
            // the old contents in place.
            basePage.showSuccessMessage(MMMTSend.this, "Beneficiary Deleted Successfully");
            if(beneficiaries != null && beneficiaries.size()>0){
                this.beneficiaries.clear();
                this.beneficiaries.addAll(beneficiaries);
                beneficiaryAdapter.clear();
                beneficiaryAdapter.addAll(this.beneficiaries);
            }else{
                noResultView.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onDestroy() {
        // locationHelper exists only if checkLocationPermission once found no last known location.
        if (locationHelper != null) {
            locationHelper.k();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling, and then the slide-out transition is applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Posts the confirmed transfer (MCST) for the amount and mode of the accepted quote. It uses
     * the sender number from senderPrefs, selectedBeneficiary and the pin still in the sheet, and
     * is called by TransferConfirmListener.
     */
    final void submitTransfer(String sendAmount, int trnMode){
        try {
            // Blocked only when senderPrefs has location enabled (1) and all three location
            // strings are still empty.
            if(senderPrefs.readInt(SenderPrefs.locationEnableKey, 0) == 1 && longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()){
                basePage.showErrorMessage(MMMTSend.this, "Location detail not found");
                return;
            }
            // Each path after this, including the outer catch, closes the progress dialog.
            BasePage.showProgressDialog(this);
            String sCnf = RequestBuilder.buildSubmitTransferRequest("MCST",
                            sendAmount,
                            trnMode,
                            senderPrefs.readString(SenderPrefs.senderMobNoKey, ""),
                            selectedBeneficiary.getBeneficiaryId(),
                            longitude,
                            latitude,
                            accuracy,
                            smsPinInput.getText().toString());
            final String requestBody = helper.buildSoapEnvelope(sCnf,  "MM_CnfSubmitTrns");
            // A client with 3-minute connect, read and write timeouts is used for this request
            // only; the lookup and the quote use the library's default client.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
            okHttpClientBuilder.connectTimeout(3, TimeUnit.MINUTES);
            okHttpClientBuilder.readTimeout(3, TimeUnit.MINUTES);
            okHttpClientBuilder.writeTimeout(3, TimeUnit.MINUTES);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(requestBody.getBytes());
            request.setTag("MM_CnfSubmitTrns");
            request.setPriority(Priority.HIGH);
            request.setOkHttpClient(okHttpClient);
            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    if (error.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + error.getErrorCode());
                        Log.d(tag, "onError errorBody : " + error.getErrorBody());
                    }
                    Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                    BasePage.dismissProgressDialog();
                    basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    if(!response.isEmpty()){
                        try {
                            JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                            Log.d(tag, jsonObject + "" );
                            JSONObject result = jsonObject.getJSONObject("MRRESP");
                            int status=result.getInt("STCODE");

                            // Closed before branching, so both outcomes appear without the
                            // progress dialog.
                            BasePage.dismissProgressDialog();
                            if (status == 0) {
                                // Success closes the sheet, resets its inputs with IMPS selected
                                // again, and then calls BasePage.broadcastBalanceUpdate.
                                sendDialog.dismiss();
                                basePage.showSuccessMessage(MMMTSend.this, result.getString("STMSG"));
                                summaryNameView.setText("");
                                summaryAccountView.setText("");
                                impsRadio.setChecked(true);
                                sendAmountInput.setText("");
                                smsPinInput.setText("");
                                BasePage.broadcastBalanceUpdate(MMMTSend.this);
                            }else{
                                basePage.showErrorMessage(MMMTSend.this,result.getString("STMSG"));
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                            basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
                    }
                }
            });
        }catch (Exception e){
            // Also catches failures while building the request, such as a null
            // selectedBeneficiary.
            e.printStackTrace();
            BasePage.dismissProgressDialog();
            basePage.showErrorMessage(MMMTSend.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * Asks for the charge of a transfer (MTRNC) before any money is sent. TransferDetailCallback
     * keeps the amount and mode so the confirmation can pass them on to submitTransfer.
     */
    private void fetchTransferDetails(final String sendAmount, final int trnMode){
        try {
            BasePage.showProgressDialog(this);
            String sCnf = RequestBuilder.buildTransferDetailRequest("MTRNC",
                            sendAmount,
                            trnMode, senderPrefs.readString(SenderPrefs.senderMobNoKey,""),
                            selectedBeneficiary.getBeneficiaryId(), smsPinInput.getText().toString());
            final String requestBody = helper.buildSoapEnvelope(sCnf,  "MM_TransferGetDtl");

            ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(requestBody.getBytes());
            request.setTag("MM_TransferGetDtl");
            request.setPriority(Priority.HIGH);
            request.build().getAsString(new TransferDetailCallback(this, trnMode, sendAmount));
        }catch (Exception e){
            BasePage.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recipient added on MMAddRecipient triggers a full reload, and the list is cleared
        // first because loadCustomer appends.
        if (requestCode == AppConstants.REQUEST_ADD_RECIPIENT) {
            if (resultCode == Activity.RESULT_OK) {
                beneficiaries.clear();
                // The input still holds the number that was looked up, since a lookup only hides
                // its layout.
                loadCustomer(senderMobileInput.getText().toString());
            }
        }
    }

    /**
     * Width in dp is pixels divided by density, truncated: 1080 px at density 2.625 gives 411,
     * which selects the single-column list.
     */
    int getScreenWidthDp() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    @Override
    public void n(int requestCode, ArrayList<String> permittedString) {
        if(locationPermissions.length == permittedString.size()){
            requestLocationPermission(locationPermissions);
        }
    }

    private void requestLocationPermission(String[] requiredPermissions) {

        // Without the permission, a permissionDialog is built with this activity and the message
        // and then shown. Otherwise locationHelper is used, and it must already exist.
        if(!BasePage.hasPermissions(this, requiredPermissions)){
            String message = "Permissions are required for app to work properly";
            c.h.a.b.b_2.e_2 builder = c.h.a.b.b_2.a()
                    .e(this)
                    .b(5000)
                    .d(this)
                    .f(c.h.a.a.a_2.LOCATION);
            builder.c(message);
            permissionDialog = builder.a();
            permissionDialog.e();
        }else {
            // When locationHelper.i() returns true, the callback's b stores the fix as strings, in
            // the same fields that checkLocationPermission fills from the last known location.
            if(locationHelper.i()){
                locationHelper.g(1);
                locationHelper.h(new c.e.a.b.b_2() {
                    @Override
                    public void a(String premission) { }

                    @Override
                    public void b(Location location) {
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        accuracy = String.valueOf(location.getAccuracy());
                        locationHelper.k();
                    }
                });
            }
        }
    }

}
