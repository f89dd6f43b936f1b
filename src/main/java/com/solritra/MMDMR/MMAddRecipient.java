/*
 * Lets a user add a money-transfer beneficiary: pick a bank, enter account number, IFSC, name and
 * mobile, optionally verify the account, then submit it to a SOAP service. The bank list is read
 * at creation from a local table. It is fetched from the server's bank-list call when that table
 * is empty or when the user asks for an update, and the fetched list replaces both the in-memory
 * lists and the table. The picker dialog shows the in-memory list, filters by name prefix from the
 * table, and reports the chosen bank back through onBankSelected. Verify and submit share
 * verifiedFlag and verifiedAccount, so a verification counts at submit only while bank id, IFSC
 * and account are unchanged.
 */
package com.solritra.MMDMR;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.ModuleIdRes;
import com.norvalia.RequestBuilder;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.UserSession;
import com.solritra.MMDMR.adapter.RecipientAdapter;
import com.solritra.MMDMR.db.DmrDatabaseHelper;
import com.solritra.MMDMR.listener.BankSelectListener;
import com.solritra.MMDMR.model.BankInfo;
import com.solritra.MMDMR.model.Beneficiary;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own BankSelectListener: each RecipientAdapter built in the bank dialog is given this
 * activity, so a tap on a bank row comes back to onBankSelected.
 */
public class MMAddRecipient extends MMBasePage implements BankSelectListener {
    /**
     * Created anew on every showBankDialog call; onBankSelected dismisses the most recent one.
     */
    Dialog bankDialog;
    private TextView selbank;
    private EditText accno, ifsc, recname, mobno;
    private Button btnverify, btnsubmit;
    private TextView verifyCharge, txtUpdateBank;
    /**
     * Full bank list shown in the picker; filled from the local table in onCreate or replaced by
     * getBankList, which clears it before refilling.
     */
    private ArrayList<BankInfo> objbeanlist;
    /**
     * Returned as the Beneficiary extra by onBackPressed when it has entries.
     */
    private ArrayList<Beneficiary> objrecepientlist;
    /**
     * Bank names kept in the same order as objbeanlist, filled and cleared alongside it.
     */
    private ArrayList<String> arrBanknm;

    DatabaseHelper db;
    SenderPrefs prefs;

    private BasePage da;

    /**
     * selectedbankcode holds the bank id set by onBankSelected and stays empty until a bank is
     * picked; remitterKey and customerId go into the add request as held.
     */
    private String remitterKey = "", selectedbankcode="";
    /**
     * Defaults to 0, becomes 1 only after a successful verify, and is reset to 0 at submit when
     * the current account differs from verifiedAccount.
     */
    private int verifiedFlag;
    /**
     * Bank id, IFSC and account number of the account last verified; verifiedFlag holds only for it.
     */
    private String verifiedAccount = "";

    private String TAG = MMAddRecipient.class.getSimpleName();
    private String customerId = "";

    /**
     * Fetches the bank list from the server and, on success, replaces objbeanlist, arrBanknm and
     * the local bank table. It runs only when a network is available; otherwise it returns without
     * any message. The result arrives asynchronously on the listener below.
     */
    private void getBankList() {
        // Opened before the request so the response callback can write to the table; it is closed
        // in the finally block of the non-empty response path.
        DmrDatabaseHelper objHelper = new DmrDatabaseHelper(MMAddRecipient.this);

        if (BasePage.isNetworkAvailable(MMAddRecipient.this)) {

            BasePage.showProgressDialog(MMAddRecipient.this);

            // The MGBL request string is wrapped by da.buildSoapEnvelope together with the method
            // name, and the result is posted as raw bytes with the SOAP content type.
            String msrvc = RequestBuilder.bankListRequest("MGBL");
            String data = da.buildSoapEnvelope(msrvc, "MM_GetBankList");
            // Posts to DMRService.asmx under the session base URL; the tag carries the SOAP method
            // name.
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(data.getBytes());
            request.setTag("MM_GetBankList");
            request.setPriority(Priority.HIGH);
            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    // A non-zero code comes with a server response, so its code and body are
                    // logged; both branches dismiss the progress dialog and show the same generic
                    // error.
                    if (anError.getErrorCode() != 0) {
                        Log.d(TAG, "onError errorCode : " + anError.getErrorCode());
                        Log.d(TAG, "onError errorBody : " + anError.getErrorBody());
                        Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        BasePage.dismissProgressDialog();
                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                    } else {
                        Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        BasePage.dismissProgressDialog();
                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                    }
                }
                @Override
                public void onResponse(String response) {
                    // An empty response only hides the progress and shows the generic error; the
                    // helper isn't closed here.
                    if (!response.isEmpty()) {
                        try {
                            // Progress is dismissed before parsing starts, so a parse failure
                            // caught below still leaves the screen usable.
                            BasePage.dismissProgressDialog();

                            String xmlString = response;
                            // The JSON payload is cut out of the SOAP text from the first '{' to
                            // the last '}', inclusive, so the outermost object survives intact.
                            // Without any brace indexOf returns -1, substring throws, and the
                            // catch shows the generic error.
                            int start = xmlString.indexOf("{");
                            int end = xmlString.lastIndexOf("}");
                            String jsonString = xmlString.substring(start, (end + 1));
                            JSONObject resObj = new JSONObject(jsonString);
                            Log.d(TAG, "" + resObj);
                            JSONObject subresobj = resObj.getJSONObject("MRRESP");
                            int statuscode = subresobj.getInt("STCODE");
                            // For this call STCODE 1 means success, while verify and add treat 0
                            // as success; any other code here shows the server's STMSG as the
                            // error.
                            if (statuscode == 1) {
                                // Both lists are cleared first so a refresh from the update link
                                // replaces the banks instead of appending to them.
                                arrBanknm.clear();
                                objbeanlist.clear();
                                // STMSG may be an array of bank objects or a single object when
                                // one bank comes back; each gives BID, BNM and IFSC. Any other
                                // type adds nothing, and the table below is still cleared.
                                Object object = subresobj.get("STMSG");
                                if (object instanceof JSONArray) {
                                    JSONArray jsonbanklistArray = subresobj.getJSONArray("STMSG");
                                    for (int i = 0; i < jsonbanklistArray.length(); i++) {
                                        JSONObject jsonbanklistobject = jsonbanklistArray.getJSONObject(i);
                                        BankInfo objbanklist = new BankInfo();
                                        objbanklist.setBankId(jsonbanklistobject.getInt("BID"));
                                        objbanklist.setBankName(jsonbanklistobject.getString("BNM"));
                                        objbanklist.setIfscStatus(jsonbanklistobject.getString("IFSC"));

                                        objbeanlist.add(objbanklist);
                                        arrBanknm.add(jsonbanklistobject.getString("BNM"));
                                    }
                                } else if (object instanceof JSONObject) {
                                    JSONObject jsonbanklistobject = subresobj.getJSONObject("STMSG");
                                    BankInfo objbanklist = new BankInfo();
                                    objbanklist.setBankId(jsonbanklistobject.getInt("BID"));
                                    objbanklist.setBankName(jsonbanklistobject.getString("BNM"));
                                    objbanklist.setIfscStatus(jsonbanklistobject.getString("IFSC"));

                                    objbeanlist.add(objbanklist);
                                    arrBanknm.add(jsonbanklistobject.getString("BNM"));
                                }
                                // The table is cleared and then rewritten from objbeanlist, so the
                                // local copy matches the list just received and later searches in
                                // the bank dialog see the same banks.
                                objHelper.clearTable(DatabaseHelper.bankListTable);

                                objHelper.insertBankList(DatabaseHelper.bankListTable, objbeanlist);
                            } else {
                                MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, subresobj.getString("STMSG"));
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                        } finally {
                            objHelper.close();
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh bank picker each time. It shows the whole objbeanlist, filters by name prefix
     * once three or more characters are typed, and falls back to the no-bank text when the list is
     * empty.
     */
    public void showBankDialog() {

        bankDialog = new Dialog(MMAddRecipient.this, StyleRes.DialogSlideAnim);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Both branches set the same transparent background; only the KITKAT-and-up branch checks
        // the window for null first.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(bankDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            bankDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout provides the search field, the bank list and the no-bank text looked up
        // below.
        bankDialog.setContentView(LayoutRes.select_banklist);
        bankDialog.setCancelable(true);
        final EditText edt = (EditText) bankDialog.findViewById(IdRes.dialog_et_operator);
        final RecyclerView op = (RecyclerView) bankDialog.findViewById(IdRes.dialog_banklist);
        final TextView edtnooper = (TextView) bankDialog.findViewById(IdRes.dialog_et_nooperator);
        bankDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {

                if (edt.getText().toString().equals("")) {
                    try {
                        final RecipientAdapter adapter = new RecipientAdapter(MMAddRecipient.this, LayoutRes.listview_raw, objbeanlist, MMAddRecipient.this);
                        op.setLayoutManager(new LinearLayoutManager(MMAddRecipient.this));
                        op.setItemAnimator(new DefaultItemAnimator());
                        op.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                edt.setFocusable(true);
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Filtering starts at three characters: typing 'sta' queries the table for names
                // like 'sta%'. With one or two characters nothing is reloaded, so the last
                // filtered list stays on screen until the field is emptied.
                final String text = s.toString();
                Log.d("text", "" + text);
                final int textlength = text.length();

                if (objbeanlist != null) {
                    if (textlength >= 3) {
                        Cursor cursor = null;
                        try {

                            // The search reads the local bank table, not objbeanlist, so it finds
                            // only what onCreate or getBankList left in that table.
                            db = new DatabaseHelper(MMAddRecipient.this);
                            // quotes are doubled so the typed text stays inside the SQL literal
                            cursor = db.runQuery("Select * From " + DatabaseHelper.bankListTable + " Where BankName like '" + text.replace("'", "''") + "%'");
                            ArrayList<BankInfo> tempbank = new ArrayList<BankInfo>();

                            // Each matching row becomes a BankInfo in tempbank, and a new adapter
                            // replaces the list's contents; no match shows an error message and
                            // keeps the previous list.
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    final String bankname = cursor.getString(cursor.getColumnIndex("BankName"));
                                    final int bankid = cursor.getInt(cursor.getColumnIndex("BankID"));
                                    final String ifsc = cursor.getString(cursor.getColumnIndex("IFSCStatus"));

                                    final BankInfo bankinfo = new BankInfo();
                                    bankinfo.setBankName(bankname);
                                    bankinfo.setBankId(bankid);
                                    bankinfo.setIfscStatus(ifsc);

                                    tempbank.add(bankinfo);

                                } while (cursor.moveToNext());

                                final RecipientAdapter adapter = new RecipientAdapter(MMAddRecipient.this, LayoutRes.listview_raw, tempbank, MMAddRecipient.this);
                                op.setLayoutManager(new LinearLayoutManager(MMAddRecipient.this));
                                op.setItemAnimator(new DefaultItemAnimator());
                                op.setAdapter(adapter);

                            } else {
                                MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Banklist Not Found,Please try after sometime or Invalid Operator Character");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        } finally {
                            cursor.close();
                            db.close();
                        }
                    }
                }
            }
        });
        // The initial content is the whole list; with no banks loaded, the list and search field
        // are hidden and only the no-bank text is shown.
        if (objbeanlist.size() > 0) {
            final RecipientAdapter adapter = new RecipientAdapter(MMAddRecipient.this, LayoutRes.listview_raw, objbeanlist, MMAddRecipient.this);
            op.setLayoutManager(new LinearLayoutManager(MMAddRecipient.this));
            op.setItemAnimator(new DefaultItemAnimator());
            op.setAdapter(adapter);
        } else {
            op.setVisibility(View.GONE);
            edt.setVisibility(View.GONE);
            edtnooper.setVisibility(View.VISIBLE);
        }
        bankDialog.show();

    }

    /**
     * Called by the adapter when a bank row is tapped. It stores the bank id for verify and
     * submit, writes the ifsc argument into the IFSC field and shows the bank name. Because the
     * IFSC field changes, a verification done for another bank no longer matches verifiedAccount
     * at submit.
     */
    @Override
    public void onBankSelected(String bankid, String ifsc, String bnm) {
        selectedbankcode = bankid;
        this.ifsc.setText(ifsc);
        selbank.setText(bnm);
        bankDialog.dismiss();
    }

    /**
     * Returns objrecepientlist to the caller as the Beneficiary extra with RESULT_OK when it has
     * entries, otherwise RESULT_CANCELED; the result is set before finish so the caller receives
     * it.
     */
    @Override
    public void onBackPressed() {

        if (objrecepientlist.size() > 0) {
            Intent outintext = new Intent();
            outintext.putExtra("Beneficiary", objrecepientlist);
            setResult(Activity.RESULT_OK, outintext);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        overridePendingTransition(AnimationRes.pull_in_left, AnimationRes.push_out_right);
        finish();
        overridePendingTransition(AnimationRes.pull_in_left, AnimationRes.push_out_right);
        super.onBackPressed();
    }

    /**
     * Binds the form, prefills the mobile field and the verify charge label from preferences,
     * loads banks, then wires the bank, update, verify and submit actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.mm_addrecepients);
        setupToolbar();
        showToolbarTitle(getResources().getString(StringRes.ip_add_beneficiary));

        ImageView backbtn = (ImageView) findViewById(ModuleIdRes.back);
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selbank = (TextView) findViewById(IdRes.selectbank);
        accno = (EditText) findViewById(IdRes.acno);
        ifsc = (EditText) findViewById(IdRes.ifsc);
        recname = (EditText) findViewById(IdRes.rec_name);
        mobno = (EditText) findViewById(IdRes.rec_mobno);
        btnverify = (Button) findViewById(IdRes.btnVerify);
        btnsubmit = (Button) findViewById(IdRes.btnSubmit);

        verifyCharge = (TextView) findViewById(IdRes.txt_verifycharge);
        txtUpdateBank = (TextView) findViewById(IdRes.updateBank);

        objbeanlist = new ArrayList<BankInfo>();
        da = new BasePage();
        objrecepientlist = new ArrayList<Beneficiary>();

        arrBanknm = new ArrayList<String>();

        prefs = new SenderPrefs(this);

        // The charge is read from preferences as text; when unset the label ends right after Rs.
        verifyCharge.setText("A/c Verify Charge Rs. " + prefs.readString(SenderPrefs.verifyChargeKey, ""));


        DmrDatabaseHelper objHelper = new DmrDatabaseHelper(MMAddRecipient.this);

        // The recipient mobile starts as the sender's stored mobile; the user may overwrite it,
        // and submit checks only that it is 10 characters long.
        mobno.setText(prefs.readString(SenderPrefs.senderMobNoKey,""));

        try {
            final String[] columns = new String[] { "BankID", "BankName", "IFSCStatus"};
            // Banks are read ordered by BankID into both in-memory lists; an empty or missing
            // result calls getBankList, which fills the lists and the table when its response
            // arrives.
            final Cursor cursor = objHelper.queryTable(DatabaseHelper.bankListTable, columns, null, null, "BankID ASC");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        final BankInfo bankinfo = new BankInfo();
                        bankinfo.setBankId(cursor.getInt(cursor.getColumnIndex("BankID")));
                        bankinfo.setBankName(cursor.getString(cursor.getColumnIndex("BankName")));
                        bankinfo.setIfscStatus(cursor.getString(cursor.getColumnIndex("IFSCStatus")));
                        objbeanlist.add(bankinfo);
                        arrBanknm.add(cursor.getString(cursor.getColumnIndex("BankName")));

                    } while (cursor.moveToNext());
                }
            } else {

                getBankList();
            }

            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            objHelper.close();
        }

        selbank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showBankDialog();
            }
        });

        // Refreshes the bank list from the server on demand, replacing the in-memory lists and the
        // local table.
        txtUpdateBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBankList();
            }
        });
        // Checks that a bank name is shown and a bank id chosen, and that account and IFSC are
        // filled; name and mobile are not required here. The request uses the sender's mobile from
        // preferences, not the mobile field, and sends the name as currently typed.
        btnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strAccountNo = accno.getText().toString();
                String strIFSC = ifsc.getText().toString();
                String strMobile = mobno.getText().toString();
                String strName = recname.getText().toString();
                String strBankid = selectedbankcode;


                // An empty bank label and an empty selectedbankcode both give the same select-bank
                // message and move focus to the bank field.
                if (selbank.getText().toString().isEmpty()) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.plsselectbank));
                    selbank.requestFocus();
                    return;
                } else {
                    if (strBankid.equals("")) {
                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.plsselectbank));
                        selbank.requestFocus();
                        return;
                    }
                }
                if (strAccountNo.length() <= 0) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Please Enter Account No");
                    accno.requestFocus();
                    return;
                }
                if (strIFSC.length() <= 0) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Please Enter IFSC Code");
                    ifsc.requestFocus();
                    return;
                }
                try {
                    // With no network nothing is sent and no message is shown; the outer catch
                    // only logs exceptions thrown while building the request.
                    if (BasePage.isNetworkAvailable(MMAddRecipient.this)) {
                        BasePage.showProgressDialog(MMAddRecipient.this);

                        String msrvc = RequestBuilder.verifyBeneficiaryRequest("MVB", prefs.readString(SenderPrefs.senderMobNoKey, ""), strName, strBankid, strAccountNo, strIFSC);
                        String data = da.buildSoapEnvelope(msrvc, "MM_VerifyBeneficiary");
                        // Only the verify call builds its own client with three 3-minute settings
                        // and hands it over via setOkHttpClient. The bank-list and add requests don't
                        // call setOkHttpClient.
                        OkHttpClient.Builder b = new OkHttpClient().newBuilder();
                        b.connectTimeout(3L, TimeUnit.MINUTES);
                        b.readTimeout(3L, TimeUnit.MINUTES);
                        b.writeTimeout(3L, TimeUnit.MINUTES);
                        final OkHttpClient client = b.build();

                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
                        request.setContentType("application/soap+xml");
                        request.addByteBody(data.getBytes());
                        request.setTag("MM_VerifyBeneficiary");
                        request.setOkHttpClient(client);
                        request.setPriority(Priority.HIGH);
                        request.build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    Log.d(TAG, "onError errorCode : " + anError.getErrorCode());
                                    Log.d(TAG, "onError errorBody : " + anError.getErrorBody());
                                    Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                                    BasePage.dismissProgressDialog();
                                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                } else {
                                    Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                                    BasePage.dismissProgressDialog();
                                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, response);
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.dismissProgressDialog();
                                        String xmlString = response;
                                        int start = xmlString.indexOf("{");
                                        int end = xmlString.lastIndexOf("}");
                                        String jsonString = xmlString.substring(start, (end + 1));
                                        JSONObject resObj = new JSONObject(jsonString);
                                        Log.d(TAG, "" + resObj);
                                        JSONObject subresobj = resObj.getJSONObject("MRRESP");
                                        // The payload is cut out of the SOAP text the same way as
                                        // in getBankList; here STCODE 0 is success.
                                        int statuscode = subresobj.getInt("STCODE");
                                        // Success puts the server-returned name into the name
                                        // field and sets verifiedFlag to 1 for the account sent.
                                        // This is the only place the flag is set, and the add
                                        // request sends it while that account is unchanged.
                                        if (statuscode == 0) {

                                            MMAddRecipient.this.showSuccessMessage(MMAddRecipient.this, subresobj.getString("STMSG"));
                                            recname.setText(subresobj.getString("RNM"));
                                            verifiedFlag = 1;
                                            // The key joins bank id, IFSC and account with '/',
                                            // for example '12/ABCD0001234/111'; submit rebuilds it
                                            // from the current fields to decide whether the flag
                                            // still applies.
                                            verifiedAccount = strBankid + "/" + strIFSC + "/" + strAccountNo;

                                        } else {
                                            // Any other status shows the server's STMSG and leaves
                                            // verifiedFlag and verifiedAccount as they were.
                                            MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, subresobj.getString("STMSG"));

                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        BasePage.dismissProgressDialog();
                                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                    }
                                } else {
                                    BasePage.dismissProgressDialog();
                                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                }
                            }
                        });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        // Validates in order bank, account, name, a mobile of exactly 10 characters and IFSC,
        // stopping at the first failure with focus on that field. For example, a mobile of '98765'
        // has length 5 and is rejected. Unlike verify, the bank check here compares
        // selectedbankcode with '0'.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strAccountNo = accno.getText().toString();
                String strIFSC = ifsc.getText().toString();
                String strName = recname.getText().toString();
                String strMobile = mobno.getText().toString();
                String strBankid = selectedbankcode;

                if (selbank.getText().toString().isEmpty()) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.plsselectbank));
                    selbank.requestFocus();
                    return;
                } else {
                    if (strBankid.equals("0")) {
                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.plsselectbank));
                        selbank.requestFocus();
                        return;
                    }
                }

                if (strAccountNo.length() <= 0) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Please Enter Account No");
                    accno.requestFocus();
                    return;
                }
                if (strName.length() <= 0) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Please Enter Recepient Name");
                    recname.requestFocus();
                    return;
                }
                if (strMobile.length() != 10) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Please Enter Recepient Mobile No");
                    mobno.requestFocus();
                    return;
                }
                if (strIFSC.length() <= 0) {
                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, "Please Enter IFSC Code");
                    ifsc.requestFocus();
                    return;
                }
                // If the account was edited after verifying, e.g. verified '12/ABCD0001234/111'
                // but now '12/ABCD0001234/112', the keys differ and the request goes out with
                // verifiedFlag 0.
                if (!verifiedAccount.equals(strBankid + "/" + strIFSC + "/" + strAccountNo)) {
                    verifiedFlag = 0;
                }
                try {
                    if (BasePage.isNetworkAvailable(MMAddRecipient.this)) {
                        BasePage.showProgressDialog(MMAddRecipient.this);

                        // The add request carries the sender mobile and verify charge from
                        // preferences, the recipient's own mobile from the field, the current
                        // verifiedFlag, remitterKey and customerId.
                        String msrvc = RequestBuilder.addBeneficiaryRequest("MMBR", prefs.readString(SenderPrefs.senderMobNoKey, ""), strName, strMobile, strAccountNo, strIFSC, strBankid, verifiedFlag, remitterKey, customerId, prefs.readString(SenderPrefs.verifyChargeKey, ""));
                        String data = da.buildSoapEnvelope(msrvc, "MM_AddBeneficiary");

                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
                        request.setContentType("application/soap+xml");
                        request.addByteBody(data.getBytes());
                        request.setTag("MM_AddBeneficiary");
                        request.setPriority(Priority.HIGH);
                        request.build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    Log.d(TAG, "onError errorCode : " + anError.getErrorCode());
                                    Log.d(TAG, "onError errorBody : " + anError.getErrorBody());
                                    Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                                    BasePage.dismissProgressDialog();
                                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                } else {
                                    Log.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                                    BasePage.dismissProgressDialog();
                                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, response);
                                if (!response.isEmpty()) {
                                    try {
                                        // Progress is dismissed before parsing, which uses the
                                        // same brace cut as the other calls.
                                        BasePage.dismissProgressDialog();
                                        String xmlString = response;
                                        int start = xmlString.indexOf("{");
                                        int end = xmlString.lastIndexOf("}");
                                        String jsonString = xmlString.substring(start, (end + 1));
                                        JSONObject resObj = new JSONObject(jsonString);
                                        Log.d(TAG, "" + resObj);
                                        JSONObject subresobj = resObj.getJSONObject("MRRESP");
                                        int statuscode = subresobj.getInt("STCODE");
                                        // STCODE 0 shows a success dialog that cannot be
                                        // cancelled, so the screen closes only through its OK
                                        // button.
                                        if (statuscode == 0) {
                                            AwesomeSuccessDialog dialog = new AwesomeSuccessDialog(MMAddRecipient.this);
                                            dialog.setTitle(UserSession.getAppName());
                                            dialog.setMessage("Beneficiary added successfully");
                                            dialog.setColoredCircle(ColorRes.dialogSuccessBackgroundColor);
                                            dialog.setDialogIconAndColor(DrawableRes.ic_success, ColorRes.white);
                                            dialog.setCancelable(false);
                                            dialog.setPositiveButtonText(getString(StringRes.dialog_ok_button));
                                            dialog.setPositiveButtonbackgroundColor(ColorRes.dialogSuccessBackgroundColor);
                                            dialog.setPositiveButtonTextColor(ColorRes.white);
                                            dialog.setPositiveButtonClick(new Closure() {
                                                @Override
                                                public void exec() {
                                                    // Plain RESULT_OK with no extras ends the screen, so
                                                    // the caller learns only that an add succeeded and
                                                    // must reload beneficiaries itself to see it.
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    overridePendingTransition(AnimationRes.pull_in_left, AnimationRes.push_out_right);
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            // Any other code shows the server's STMSG and keeps
                                            // the form filled so the user can correct it and
                                            // resubmit.
                                            MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, subresobj.getString("STMSG"));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                    }
                                } else {
                                    // An empty body is treated as a failure: progress is hidden
                                    // and the generic error shown, with the form left unchanged.
                                    BasePage.dismissProgressDialog();
                                    MMAddRecipient.this.showErrorMessage(MMAddRecipient.this, getResources().getString(StringRes.common_error));
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
    }
}
