/*
 * On creation today is set as both ends of the range and the ledger loads at once; picking a range
 * in the date-range dialog replaces both ends and loads again. loadLedger posts a SOAP envelope
 * carrying the session's mobile number, SMS password and the range. It parses the MRRESP object
 * from the reply and rebuilds the list adapter from ledgerItems on every success. The progress
 * dialog a load opens is closed at the end of the response handler, in the error handler and in
 * onPause.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.UserSession;
import com.dalsavio.adapter.LedgerAdapter;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's discount ledger (GetMemberDiscLedger): the discount each transaction earned and
 * each redemption, with the discount balance after it, for the date range picked with the filter
 * button (today at first). MemberDiscLedgerReport's back returns here.
 */
public class MemberDiscLedgerReportInput extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private RecyclerView ledgerList;
    private TextView noDataText;
    /** Sent as FDT and TDT, day/month/year with no zero padding, like MyLedger. */
    private String fromDate = "", toDate = "";
    /**
     * Reused across loads and cleared before each successful parse, so rows never pile up from one
     * range onto the next.
     */
    private ArrayList<LedgerEntry> ledgerItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, HomePage.class);
        // CLEAR_TOP clears whatever sits above an existing HomePage in the task instead of
        // stacking a new one; the backpage extra passes "report" for HomePage to read.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);
        // Installs the crash handler only when the current default is not already one, so creating
        // the screen again does not wrap one handler inside another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.lbl_memberdiscledger));
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());
        ledgerList = findViewById(R.id.rcReportList);
        noDataText = findViewById(R.id.txtNodata);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, hence the +1: day 5 with MONTH 2 gives "5/3/" followed
        // by the year.
        fromDate = day + "/" + (month + 1) + "/" + year;
        toDate = fromDate;
        // The picker's start and end both open on today, and every filter tap reuses this one
        // dialog instance.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, year, month, day);
        findViewById(R.id.fab_filter).setOnClickListener(v -> datePickerDialog.show(getFragmentManager(), "Datepickerdialog"));
        loadLedger();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int endYear,
                          int endMonthOfYear, int endDayOfMonth) {
        // Same format as the first range, built from the picker's zero-based months; the new range
        // is loaded straight away.
        fromDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        toDate = endDayOfMonth + "/" + (endMonthOfYear + 1) + "/" + endYear;
        loadLedger();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }

    public void loadLedger() {
        // With no network the error is shown and no progress dialog is opened, so nothing is left
        // to dismiss.
        if (!BasePage.isNetworkAvailable(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        BasePage.showProgressDialog(this);
        // The member code is sent empty; the mobile number and SMS password are trimmed copies of
        // the values ApiResponse holds.
        String envelope = buildSoapEnvelope("<MRREQ><REQTYPE>MDL</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim()
                + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><MEMBERCODE></MEMBERCODE><FDT>"
                + fromDate + "</FDT><TDT>" + toDate + "</TDT></MRREQ>", "GetMemberDiscLedger");
        AndroidNetworking.post(UserSession.getBaseUrl() + "Service.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(envelope.getBytes())
                .setPriority(Priority.HIGH)
                .setTag("GetMemberDiscLedger")
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseObject = BasePage.extractJsonObject(response);
                        // A null from extractJsonObject is treated as a reply that could not be
                        // parsed.
                        if (responseObject == null) {
                            BasePage.showErrorDialog(MemberDiscLedgerReportInput.this, "Data Parsing Error", R.drawable.error);
                        } else {
                            try {
                                JSONObject mrResp = responseObject.getJSONObject("MRRESP");
                                if (mrResp.getInt("STCODE") == 0) {
                                    ledgerItems.clear();
                                    Object stmsg = mrResp.get("STMSG");
                                    // STMSG may come as an array of rows or as a single row; a
                                    // single row is wrapped into an array of length 1 so one loop
                                    // handles both.
                                    JSONArray rows = stmsg instanceof JSONArray ? (JSONArray) stmsg : new JSONArray().put(stmsg);
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject row = rows.getJSONObject(i);
                                        LedgerEntry entry = new LedgerEntry();
                                        entry.setTransactionDate(row.getString("TRNDATE"));
                                        entry.setParticulars(row.getString("PARTICULARS"));
                                        entry.setCreditAmount(row.getString("CRAMT"));
                                        entry.setDebitAmount(row.getString("DRAMT"));
                                        entry.setBalance(row.getString("BALANCE"));
                                        ledgerItems.add(entry);
                                    }
                                    // A new adapter is set on every load rather than the old one
                                    // being updated, so the list shows exactly what ledgerItems
                                    // holds.
                                    ledgerList.setLayoutManager(new LinearLayoutManager(MemberDiscLedgerReportInput.this));
                                    ledgerList.setItemAnimator(new DefaultItemAnimator());
                                    ledgerList.setAdapter(new LedgerAdapter(ledgerItems, MemberDiscLedgerReportInput.this));
                                    // An empty result shows the no-data text in place of the list,
                                    // and a non-empty one does the reverse.
                                    noDataText.setVisibility(ledgerItems.isEmpty() ? View.VISIBLE : View.GONE);
                                    ledgerList.setVisibility(ledgerItems.isEmpty() ? View.GONE : View.VISIBLE);
                                } else {
                                    BasePage.showErrorDialog(MemberDiscLedgerReportInput.this, mrResp.getString("STMSG"), R.drawable.error);
                                    // As in MyLedger, only "no transactions" empties the list.
                                    if (mrResp.getString("STMSG").equalsIgnoreCase("Transaction Not Found")) {
                                        ledgerItems.clear();
                                        ledgerList.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // A missing key or a row that is not an object ends parsing here,
                                // and the progress dialog is still dismissed below.
                                e.printStackTrace();
                            }
                        }
                        // Runs after both branches and after a caught exception, so every response
                        // that arrives closes the progress dialog.
                        BasePage.dismissProgressDialog();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure only closes the progress dialog; no message is shown
                        // and the list keeps what it had.
                        BasePage.dismissProgressDialog();
                    }
                });
    }
}
