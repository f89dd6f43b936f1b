/*
 * Collects a money-transfer report query (a date range, a status and optional sender mobile,
 * recipient mobile and account number), checks it, posts it as a SOAP request, and parses the JSON
 * inside the reply into MTReportModel objects. The date range lives in static fields that onCreate
 * sets to today and onDateSet overwrites from the range picker; submitReportRequest reads them
 * when the button is pressed. Results go into the static transactions list, which
 * MMMTReportDetails reads after this activity starts it, so the list is filled before
 * startActivity is called. The progress dialog shown before sending is dismissed on every callback
 * path.
 */
package com.solritra.MMDMR;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.UserSession;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.solritra.MMDMR.model.MTReportModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMMTReport extends MMBasePage implements DatePickerDialog.OnDateSetListener {

    TextView dateText;
    Spinner statusSpinner;
    Button submitButton;
    Calendar calendar;
    String dateRange;
    /**
     * Order matters: submitReportRequest sends the selected position minus one, so All Status
     * gives -1, Pending 0 and Hold 4.
     */
    String[] statusItems = {"All Status","Pending","Success","Failed","Refund","Hold"};
    /**
     * Shared with MMMTReportDetails, which reads it in its onCreate. It is replaced by a new list
     * on each sent request, so results from an earlier query never mix with the current one.
     */
    public static ArrayList<MTReportModel> transactions;
    /**
     * Static, so a date range outlives this activity instance, but onCreate resets it to today.
     * Months here are 1-based.
     */
    private static int startYear, startMonth, startDay, endYear, endMonth, endDay;
    private EditText senderMobEdit,recipientMobEdit,accNoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.mm_mtreportinput);
        setupToolbar();
        showToolbarTitle(getResources().getString(StringRes.ip_report));
        ((ImageView) findViewById(com.solritra.MMDMR.IdRes.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dateText = (TextView) findViewById(IdRes.fromDate);
        accNoEdit = findViewById(IdRes.accno);
        statusSpinner = findViewById(IdRes.mtStatus);
        recipientMobEdit = findViewById(IdRes.recepientMob);
        senderMobEdit = findViewById(IdRes.senderMob);
        submitButton = findViewById(IdRes.btnSubmit);

        // calendar is only read here and when the picker opens, and onDateSet never changes it, so
        // the picker always starts at today rather than at the last chosen range.
        calendar = Calendar.getInstance();

        startYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January (0) is stored as 1, matching the values onDateSet
        // stores.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        endYear = startYear;
        endMonth = startMonth;
        endDay = startDay;
        // The default range is a single day, shown as day/month/year without zero padding; for
        // example, day 5 of month 3 in year Y reads "5/3/Y - 5/3/Y".
        dateRange = startDay + "/" + startMonth + "/" + startYear + " - "
                + endDay + "/" + endMonth + "/" + endYear;
        dateText.setText(dateRange);

        ArrayAdapter statusAdapter = new ArrayAdapter<String>(this,
                LayoutRes.mm_report_status_row, statusItems);
        statusSpinner.setAdapter(statusAdapter);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker is given the raw 0-based month from calendar, unlike the 1-based
                // fields above.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        MMMTReport.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setAutoHighlight(true);
                // The transition-overlap setters are only called on API 21 or later.
                if (Build.VERSION.SDK_INT >= 21) {
                    dpd.setAllowEnterTransitionOverlap(true);
                    dpd.setAllowReturnTransitionOverlap(true);
                }

                // This tag must match the one onResume looks up, or a picker restored after
                // recreation keeps no listener.
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReportRequest();
            }
        });
    }

    /**
     * Reads the form, validates it and, if the date range and the network allow, sends the report
     * request. The reply is handled asynchronously in the listener below, not by this method.
     */
    private void submitReportRequest()
    {
        String fromDate,toDate,recepientMob,senderMob,accNo;
        int status;
        // Both dates use the same unpadded day/month/year form as the on-screen text, for example
        // 5/3/Y.
        fromDate = startDay + "/" + startMonth + "/" + startYear;
        toDate = endDay + "/" + endMonth + "/" + endYear;
        // -1 selects all statuses
        status = statusSpinner.getSelectedItemPosition() - 1;
        // Empty text fields are sent as empty strings, which the checks below allow.
        recepientMob = recipientMobEdit.getText().toString();
        senderMob = senderMobEdit.getText().toString();
        accNo = accNoEdit.getText().toString();

        // Only the length is checked: a field may be empty or exactly 10 characters, digits or
        // not. The sender field is checked first, and only one message is shown per press.
        if(!senderMob.isEmpty() && senderMob.length() != 10)
        {
            showErrorMessage(this, "Please Enter 10 Digit Sender Mobile No");
        }
        else if(!recepientMob.isEmpty() && recepientMob.length() != 10)
        {
            showErrorMessage(this, "Please Enter 10 Digit Recepient Mobile No");
        }
        else
        {
            // The request is sent only when this returns true for the stored range, with the mode
            // string passed as the last argument.
            if (new BasePage().validateDateRange(MMMTReport.this, startMonth, startYear, startDay, endMonth, endYear,
                    endDay, "validatebothFromToDate")) {

                try {

                    // With no network, an error is shown and transactions is left as it was.
                    if (!BasePage.isNetworkAvailable(MMMTReport.this)) {
                        showErrorMessage(MMMTReport.this, MMMTReport.this.getResources().getString(StringRes.checkinternet));
                    }
                    else
                    {
                        // Replaced before sending, so results of an earlier query are dropped even
                        // if this request fails.
                        transactions = new ArrayList<>();

                        // The report code, dates, status and filters become the request payload,
                        // which is then wrapped in a SOAP envelope for the MM_TransReport method.
                        String Str = RequestBuilder.getMMReportRequest(
                                "MMREP", fromDate, toDate, status,
                                recepientMob,senderMob,accNo);

                        String requestString = new BasePage().buildSoapEnvelope(Str, "MM_TransReport");

                        // Each callback branch below dismisses this dialog, including error and
                        // unparseable replies.
                        BasePage.showProgressDialog(MMMTReport.this);

                        // The envelope is posted to DMRService.asmx under the session's base URL
                        // as a SOAP 1.2 body. getBytes() uses the platform default charset.
                        ANRequest.PostRequestBuilder requestObject = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
                        requestObject.setContentType("application/soap+xml");
                        requestObject.addByteBody(requestString.getBytes());
                        requestObject.setTag("MM_TransReport");
                        requestObject.setPriority(Priority.HIGH);

                        requestObject.build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                // The code and body are logged only when the error code is
                                // non-zero. The detail is logged in every case, then the common
                                // error is shown.
                                if (anError.getErrorCode() != 0) {
                                    Log.d("Tarun", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("Tarun", "onError errorBody : " + anError.getErrorBody());
                                }
                                Log.d("Tarun", "onError errorDetail : " + anError.getErrorDetail());

                                showErrorMessage(MMMTReport.this, getResources().getString(StringRes.common_error));
                                BasePage.dismissProgressDialog();
                            }

                            @Override
                            public void onResponse(String response) {

                                // An empty body shows the common error and does not navigate.
                                if (!response.isEmpty()) {
                                    try {

                                        // Keeps the text from the first '{' to the last '}'
                                        // inclusive, dropping the SOAP wrapper around the JSON. If
                                        // there is no '{', substring throws and the catch below
                                        // shows the common error.
                                        String jsonString = response.substring(response.indexOf("{"),
                                                response.lastIndexOf("}") + 1);

                                        JSONObject object = new JSONObject(jsonString);
                                        // The reply must hold an MRRESP object with an integer
                                        // STCODE; a missing key throws into the same catch.
                                        JSONObject result = object.getJSONObject("MRRESP");
                                        int statusCode = result.getInt("STCODE");
                                        BasePage.dismissProgressDialog();
                                        Log.d("Tarun", result.toString());
                                        // STCODE 0 means success; any other code shows STMSG as
                                        // the error text.
                                        if (statusCode == 0) {
                                            // STMSG holds either a list of transactions or a single one
                                            Object element = result.get("STMSG");
                                            boolean isArray = element instanceof JSONArray;
                                            if (isArray) {

                                                JSONArray resultArray = result.getJSONArray("STMSG");

                                                // getString throws if an entry lacks any of the
                                                // sixteen keys. The parse then stops, entries
                                                // already added stay in transactions, and the
                                                // details screen is not opened.
                                                for (int i = 0; i < resultArray.length(); i++) {
                                                    JSONObject jsonTransactionObject = resultArray.getJSONObject(i);

                                                    MTReportModel transaction = new MTReportModel();
                                                    transaction.setTransactionId(jsonTransactionObject.getString("TRNID"));
                                                    transaction.setTransactionDate(jsonTransactionObject.getString("TDT"));
                                                    transaction.setSenderName(jsonTransactionObject.getString("CNM"));
                                                    transaction.setSenderMobile(jsonTransactionObject.getString("CMOB"));
                                                    transaction.setRecipientName(jsonTransactionObject.getString("BNM"));
                                                    transaction.setRecipientMobile(jsonTransactionObject.getString("BMOB"));
                                                    transaction.setBankName(jsonTransactionObject.getString("BNK"));
                                                    transaction.setAccountNo(jsonTransactionObject.getString("ACNO"));
                                                    transaction.setAmount(jsonTransactionObject.getString("AMT"));
                                                    transaction.setReferenceNo(jsonTransactionObject.getString("REF"));
                                                    transaction.setCharge(jsonTransactionObject.getString("CHG"));
                                                    transaction.setChannel(jsonTransactionObject.getString("CHNL"));
                                                    transaction.setStatus(jsonTransactionObject.getString("ST"));
                                                    transaction.setRemarks(jsonTransactionObject.getString("RM"));
                                                    transaction.setNetCommission(jsonTransactionObject.getString("NCOMM"));
                                                    transaction.setIfsc(jsonTransactionObject.getString("IFSC"));

                                                    transactions.add(transaction);

                                                }
                                            }
                                            else if (element instanceof JSONObject){
                                                JSONObject jsonTransactionObject = result.getJSONObject("STMSG");

                                                MTReportModel transaction = new MTReportModel();
                                                transaction.setTransactionId(jsonTransactionObject.getString("TRNID"));
                                                transaction.setTransactionDate(jsonTransactionObject.getString("TDT"));
                                                transaction.setSenderName(jsonTransactionObject.getString("CNM"));
                                                transaction.setSenderMobile(jsonTransactionObject.getString("CMOB"));
                                                transaction.setRecipientName(jsonTransactionObject.getString("BNM"));
                                                transaction.setRecipientMobile(jsonTransactionObject.getString("BMOB"));
                                                transaction.setBankName(jsonTransactionObject.getString("BNK"));
                                                transaction.setAccountNo(jsonTransactionObject.getString("ACNO"));
                                                transaction.setAmount(jsonTransactionObject.getString("AMT"));
                                                transaction.setReferenceNo(jsonTransactionObject.getString("REF"));
                                                transaction.setCharge(jsonTransactionObject.getString("CHG"));
                                                transaction.setChannel(jsonTransactionObject.getString("CHNL"));
                                                transaction.setStatus(jsonTransactionObject.getString("ST"));
                                                transaction.setRemarks(jsonTransactionObject.getString("RM"));
                                                transaction.setNetCommission(jsonTransactionObject.getString("NCOMM"));
                                                transaction.setIfsc(jsonTransactionObject.getString("IFSC"));

                                                transactions.add(transaction);
                                            }
                                            // Opened only after every entry has been added, since
                                            // MMMTReportDetails builds its cards from transactions
                                            // in its onCreate.
                                            Intent i = new Intent(MMMTReport.this, MMMTReportDetails.class);
                                            startActivity(i);
                                            // Slide-in pair, mirrored by the pair used in
                                            // onBackPressed.
                                            overridePendingTransition(AnimationRes.pull_in_right,
                                                    AnimationRes.push_out_left);

                                        } else {
                                            showErrorMessage(MMMTReport.this, result.getString("STMSG"));
                                        }
                                        BasePage.dismissProgressDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showErrorMessage(MMMTReport.this, getResources().getString(StringRes.common_error));
                                        BasePage.dismissProgressDialog();
                                    }

                                } else {
                                    showErrorMessage(MMMTReport.this, getResources().getString(StringRes.common_error));
                                    BasePage.dismissProgressDialog();
                                }

                            }
                        });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }


    }

    @Override
    public void onBackPressed() {
        // Closes this screen with the pull_in_left and push_out_right pair, the reverse of the
        // pair used when opening the details screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(AnimationRes.pull_in_left, AnimationRes.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();

        // reattach the listener to a picker restored after recreation
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag(
                "Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(MMMTReport.this);
        }
    }

    /**
     * The "End" parameters are the end of the range. Months arrive 0-based and are stored
     * 1-based, so 0 becomes 1.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        // Only the static fields and the text change; calendar stays at today. Example: a range
        // picked from month index 0, day 1 to month index 1, day 3 is stored and shown as 1/1/Y -
        // 3/2/Y.
        startDay = dayOfMonth;
        startMonth = monthOfYear + 1;
        startYear = year;
        endDay = dayOfMonthEnd;
        endMonth = monthOfYearEnd + 1;
        endYear = yearEnd;
        // Uses the same format as the default text in onCreate. submitReportRequest rebuilds its
        // dates from the fields, not from this text.
        String range = startDay + "/" + startMonth + "/" + startYear + " - "
                + endDay + "/" + endMonth + "/" + endYear;
        dateText.setText(range);
    }
}
