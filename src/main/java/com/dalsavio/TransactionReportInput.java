/*
 * Shows a filterable transaction report. The screen starts with today as its date range, sends a
 * SOAP request for the report, and fills a RecyclerView from the JSON found inside the reply. The
 * filter dialog opened from the floating button returns its choices through onResult(). onResult()
 * turns the period, service and status labels into the fromDate, toDate, serviceIds and
 * statusCodes fields and calls fetchReport() again. fetchReport() reads only those four fields
 * plus the stored credentials, so a value set by an earlier filter stays in force until a later
 * one replaces it. getTransactionPeriods(), getServiceNames() and getStatusNames() build labels in
 * the forms that onResult() compares against or parses.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.AppConfig;
import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.TransactionRecord;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsavio.adapter.TransactionListAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.filters.FilterFragment2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReportInput extends BaseActivity implements AAH_FabulousFragment.Callbacks, AAH_FabulousFragment.AnimationListener {
    /**
     * The report range in day/month/year form without zero padding, so the fifth of March is
     * written 5/3/ followed by the year. It is set in onCreate() and onResult() and sent as FDT
     * and TDT by fetchReport().
     */
    String fromDate = "";
    String toDate = "";
    private TextView noDataText;
    /**
     * Comma-separated status codes from 1 to 6, built in onResult(). It stays empty until a status
     * filter is applied, and an empty value is sent as an empty STATUS element.
     */
    private String statusCodes = "";
    /**
     * Comma-separated service codes looked up in serviceItems by onResult(). It stays empty until
     * a service filter is applied.
     */
    private String serviceIds = "";
    /**
     * Reused across fetches: each successful reply clears it before adding the new records, and
     * each new adapter is built on this same list.
     */
    private ArrayList<TransactionRecord> transactions;
    /**
     * Created empty in onCreate() and returned as the same instance by getFilterSelections().
     */
    private ArrayMap<String, List<String>> filterSelections;
    RecyclerView reportList;
    FilterFragment2 filterDialog;
    /**
     * The list positions of these operator services are the numeric suffixes that
     * getServiceNames() builds and onResult() parses. Both methods must see the same list, or an
     * index points to a different service.
     */
    ArrayList<OperatorItem> serviceItems;

    /**
     * AnimationListener requires these four callbacks; no code here reacts to them.
     */
    @Override
    public void onOpenAnimationStart() {

    }

    @Override
    public void onCloseAnimationEnd() {

    }

    @Override
    public void onCloseAnimationStart() {

    }

    @Override
    public void onOpenAnimationEnd() {

    }

    /**
     * The string "swiped_down" means the dialog closed without applying anything, so no request is
     * made. Otherwise the map is read key by key, and even an empty map still triggers
     * fetchReport() with the fields as they stand. A key missing from the map leaves its field
     * unchanged.
     */
    @Override
    public void onResult(Object appliedFilters) {
        if (!appliedFilters.toString().equalsIgnoreCase("swiped_down")) {
            // The unchecked cast expects a map from filter key to chosen labels; any other type
            // throws ClassCastException here.
            ArrayMap<String, List<String>> selections = (ArrayMap<String, List<String>>) appliedFilters;
            if (selections.size() != 0) {

                for (Map.Entry<String, List<String>> mapItem : selections.entrySet()) {

                    switch (mapItem.getKey()) {
                        // filtered data is {key=date, values=[Yesterday's Trn]}
                        case "date":
                            // When several periods are chosen, each one overwrites fromDate and
                            // toDate, so the last value in the list decides the range.
                            for (String val : mapItem.getValue()) {
                                if (val.equalsIgnoreCase("Yesterday's Trn")) {
                                    Calendar date = Calendar.getInstance();
                                    // Calendar.add rolls back across month and year ends, so
                                    // yesterday from the first of a month lands on the last day of
                                    // the previous month. Calendar.MONTH counts from 0, hence the
                                    // +1 below.
                                    date.add(Calendar.DATE, -1);
                                    int fromYear = date.get(Calendar.YEAR);
                                    int fromMonth = date.get(Calendar.MONTH) + 1;
                                    int fromDay = date.get(Calendar.DAY_OF_MONTH);

                                    fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
                                    toDate = fromDay + "/" + fromMonth + "/" + fromYear;
                                } else if (val.equalsIgnoreCase("Last 2 Days Trn")) {
                                    Calendar date = Calendar.getInstance();
                                    // Two days back through today gives a three-day inclusive
                                    // span. For day 10 of month 4 this yields 8/4 to 10/4, with
                                    // the year appended to both.
                                    date.add(Calendar.DATE, -2);
                                    int fromYear = date.get(Calendar.YEAR);
                                    int fromMonth = date.get(Calendar.MONTH) + 1;
                                    int fromDay = date.get(Calendar.DAY_OF_MONTH);

                                    Date todayDate = new Date();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(todayDate);
                                    int toYear = cal.get(Calendar.YEAR);
                                    int toMonth = cal.get(Calendar.MONTH) + 1;
                                    int toDay = cal.get(Calendar.DAY_OF_MONTH);

                                    fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
                                    toDate = toDay + "/" + toMonth + "/" + toYear;
                                } else if (val.equalsIgnoreCase("Last 7 Days Trn")) {
                                    Calendar date = Calendar.getInstance();
                                    // Seven days back also crosses month ends. Day 3 of month 6
                                    // gives a range from 27/5 to 3/6, with the year appended.
                                    date.add(Calendar.DATE, -7);
                                    int fromYear = date.get(Calendar.YEAR);
                                    int fromMonth = date.get(Calendar.MONTH) + 1;
                                    int fromDay = date.get(Calendar.DAY_OF_MONTH);

                                    Date todayDate = new Date();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(todayDate);
                                    int toYear = cal.get(Calendar.YEAR);
                                    int toMonth = cal.get(Calendar.MONTH) + 1;
                                    int toDay = cal.get(Calendar.DAY_OF_MONTH);

                                    fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
                                    toDate = toDay + "/" + toMonth + "/" + toYear;
                                } else if (val.equalsIgnoreCase("This Month Trn")) {
                                    Calendar date = Calendar.getInstance();
                                    int fromYear = date.get(Calendar.YEAR);
                                    int fromMonth = date.get(Calendar.MONTH) + 1;

                                    Date todayDate = new Date();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(todayDate);
                                    int toYear = cal.get(Calendar.YEAR);
                                    int toMonth = cal.get(Calendar.MONTH) + 1;
                                    int toDay = cal.get(Calendar.DAY_OF_MONTH);

                                    // The start is pinned to day 1 of the current month and the
                                    // end is today.
                                    fromDate = "1" + "/" + fromMonth + "/" + fromYear;
                                    toDate = toDay + "/" + toMonth + "/" + toYear;
                                } else if (val.equalsIgnoreCase("Last 2 Months Trn")) {
                                    Calendar date = Calendar.getInstance();
                                    // Goes two months back and starts at day 1. In month 3 the
                                    // range runs from 1/1 to today; in month 1 Calendar rolls back
                                    // to month 11 of the previous year.
                                    date.add(Calendar.MONTH, -2);
                                    int fromYear = date.get(Calendar.YEAR);
                                    int fromMonth = date.get(Calendar.MONTH) + 1;

                                    Date todayDate = new Date();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(todayDate);
                                    int toYear = cal.get(Calendar.YEAR);
                                    int toMonth = cal.get(Calendar.MONTH) + 1;
                                    int toDay = cal.get(Calendar.DAY_OF_MONTH);

                                    fromDate = "1" + "/" + fromMonth + "/" + fromYear;
                                    toDate = toDay + "/" + toMonth + "/" + toYear;
                                } else {
                                    // Any other label, including "Today's Trn", lands here and
                                    // sets both ends to today.
                                    Date todayDate = new Date();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(todayDate);
                                    int toYear = cal.get(Calendar.YEAR);
                                    int toMonth = cal.get(Calendar.MONTH) + 1;
                                    int toDay = cal.get(Calendar.DAY_OF_MONTH);

                                    fromDate = toDay + "/" + toMonth + "/" + toYear;
                                    toDate = toDay + "/" + toMonth + "/" + toYear;
                                }
                            }
                            break;
                        case "service":
                            // Each value has the form "name-index", as built by getServiceNames().
                            // The text after the last dash (a name may hold dashes) is the item's
                            // position in serviceItems, not its position in the sorted label list.
                            String[] selectedservices = new String[mapItem.getValue().size()];
                            int icounter = 0;
                            for (String val : mapItem.getValue()) {
                                // A value with no dash makes lastIndexOf return -1, so the whole
                                // string is parsed and parseInt throws NumberFormatException.
                                String serviceIndex = val.substring(val.lastIndexOf("-") + 1);
                                selectedservices[icounter] = serviceItems.get(Integer.parseInt(serviceIndex)).getCode();
                                icounter++;
                            }
                            // Codes are joined in selection order, so codes A and B give "A,B"; an
                            // empty selection gives an empty string.
                            serviceIds = TextUtils.join(",", selectedservices);
                            break;
                        case "status":
                            // Matching ignores case. Success maps to 1, Provider Failed to 2,
                            // System Fail or System Failed to 3, Hold to 4 and Refund to 5. Any
                            // other label, such as Under Queue, maps to 6.
                            String[] selectedstatus = new String[mapItem.getValue().size()];
                            icounter = 0;
                            for (String val : mapItem.getValue()) {
                                if (val.equalsIgnoreCase("success")) {
                                    selectedstatus[icounter] = "1";
                                } else if (val.equalsIgnoreCase("Provider Failed")) {
                                    selectedstatus[icounter] = "2";
                                } else if (val.equalsIgnoreCase("System Fail") || val.equalsIgnoreCase("System Failed")) {
                                    selectedstatus[icounter] = "3";
                                } else if (val.equalsIgnoreCase("Hold")) {
                                    selectedstatus[icounter] = "4";
                                } else if (val.equalsIgnoreCase("Refund")) {
                                    selectedstatus[icounter] = "5";
                                } else {
                                    selectedstatus[icounter] = "6";
                                }
                                icounter++;

                            }
                            // Selecting Success and Hold stores "1,4".
                            statusCodes = TextUtils.join(",", selectedstatus);
                            break;
                    }

                }
            }
            // Runs after every result except a swipe. It uses both the fields just set and those
            // kept from earlier filters.
            fetchReport();
        }
    }

    
    /**
     * Does not call super. It starts HomePage with FLAG_ACTIVITY_CLEAR_TOP, which removes the
     * activities above an existing HomePage in the task, and passes backpage=report as an extra.
     * This activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);
        // The handler is replaced only when the current default is not already a CrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.trnreport));
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        reportList = (RecyclerView)findViewById(R.id.rcReportList);
        noDataText = (TextView)findViewById(R.id.txtNodata);
        FloatingActionButton fabfilter = (FloatingActionButton)findViewById(R.id.fab_filter);
        transactions = new ArrayList<>();
        serviceItems = new ArrayList<>();
        filterSelections = new ArrayMap<>();
        // The empty list created above is replaced by the operator service list. getServiceNames()
        // and onResult() both index into this instance.
        serviceItems = getOperatorServices(this);

        //lets set default transactionReports time as today
        Date myDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(myDate);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the +1 gives 1 for January.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The default range is today only, matching the else branch in onResult().
        fromDate = day + "/" + month + "/" + year;
        toDate = day + "/" + month + "/" + year;
        //initiate filter dialog
        filterDialog = FilterFragment2.newInstance();
        // The dialog is created once and reused, so each FAB tap shows the same fragment instance,
        // linked to this button through setParentFab.
        filterDialog.setParentFab(fabfilter);
        fabfilter.setOnClickListener(v -> filterDialog.show(getSupportFragmentManager(), filterDialog.getTag()));
        //set default report
        fetchReport();
    }

    //method to add menu items to action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            // Compares two AppConfig levels to choose between the two menus. A
            // NumberFormatException thrown during the choice is caught, and the method still
            // returns true.
            if (AppConfig.currentLevel >= AppConfig.requiredLevel) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_rt, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_signout, menu);
            }
        }catch (NumberFormatException ex){
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                checkLastRecharge(this);
                return true;
            case R.id.action_signout:
                logout(this);
                return true;
            // Unknown items also return true, so no item reaches the superclass's handling.
            default:
                return true;
        }
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by fetchReport() when the screen leaves the
        // foreground; the response callbacks dismiss it as well.
        BasePage.dismissProgressDialog();
    }

    // method to get the transaction periods
    public List<String> getTransactionPeriods() {
        // Each label must match a string compared in onResult(), where "Today's Trn" is handled by
        // the final else branch.
        List<String> transactionPeriods = new ArrayList<String>();
        transactionPeriods.add("Today's Trn");
        transactionPeriods.add("Yesterday's Trn");
        transactionPeriods.add("Last 2 Days Trn");
        transactionPeriods.add("Last 7 Days Trn");
        transactionPeriods.add("This Month Trn");
        transactionPeriods.add("Last 2 Months Trn");
        return  transactionPeriods;
    }

    /**
     * Without a network connection it shows an error and returns before any dialog or request.
     * Otherwise it shows a progress dialog, posts the report request asynchronously and returns at
     * once; the list is filled later in onResponse().
     */
    public void fetchReport() {
        try {
            if(!BasePage.isNetworkAvailable(this)) {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(this);
            // The request body is plain XML built by concatenation: trimmed mobile number and SMS
            // password from ApiResponse, then service codes, the date range and status codes.
            // Empty filter fields become empty elements.
            String requestMessage = "<MRREQ><REQTYPE>TRNREP</REQTYPE><MOBILENO>"
                    + ApiResponse.getMobileNumber().trim()
                    + "</MOBILENO><SMSPWD>"+ ApiResponse.getSmsPassword().trim()
                    + "</SMSPWD><SERSMSCODE>"+ serviceIds+"</SERSMSCODE><FDT>"
                    + fromDate+"</FDT><TDT>"+ toDate
                    + "</TDT><STATUS>"+ statusCodes+"</STATUS></MRREQ>";

            String soapMessage = buildSoapEnvelope(requestMessage,
                    "GetTransactionReport");

            String soapAction = "GetTransactionReport";

            // Posts the envelope to Service.asmx under the session base URL. The tag lets
            // AndroidNetworking cancel the request by name, and getAsString hands the raw reply
            // text to the listener.
            AndroidNetworking.post(UserSession.getBaseUrl() + "Service.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(soapMessage.getBytes())
                    .setPriority(Priority.HIGH)
                    .setTag(soapAction)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // On a network or HTTP error the dialog is closed first and a generic
                            // error is shown; the list keeps what it showed before.
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(TransactionReportInput.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {

                            JSONObject mJsonObject = null;
                            try {
                                // The JSON text is taken from the first "{" to the last "}"
                                // inclusive, dropping the surrounding SOAP markup; a reply with no
                                // brace makes substring throw, caught here like bad JSON.
                                mJsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // A null object means the reply held no parsable JSON, which the else
                            // branch below reports.
                            if (mJsonObject != null) {
                                try {
                                    JSONObject mainMSRESP = mJsonObject.getJSONObject("MRRESP");
                                    // STCODE 0 means success. Any other code shows STMSG as the
                                    // error text and leaves the current list as it was.
                                    int intStatusCode = mainMSRESP.getInt("STCODE");

                                    if (intStatusCode != 0) {
                                        BasePage.showErrorDialog(TransactionReportInput.this, mainMSRESP.getString("STMSG"),
                                                R.drawable.error);
                                    } else {
                                        // Clearing first keeps earlier results from piling up
                                        // alongside the new ones.
                                        if (transactions.size() > 0)
                                            transactions.clear();
                                        try {
                                            // STMSG may be a JSON array of rows or a single
                                            // object, so both shapes are read into the same record
                                            // fields.
                                            if (mainMSRESP.get("STMSG") instanceof JSONArray) {
                                                JSONArray jsonArray;
                                                jsonArray = mainMSRESP.getJSONArray("STMSG");

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    TransactionRecord record = new TransactionRecord();
                                                    record.setTrnNo(jsonObject.getString("TRNNO"));
                                                    record.setTrnDate(jsonObject.getString("TRNDATE"));
                                                    record.setServiceName(jsonObject.getString("SERVICENAME"));
                                                    record.setCustomerMobile(jsonObject.getString("CUSTOMERMOBILE"));
                                                    record.setAmount(jsonObject.getString("AMOUNT"));
                                                    record.setStatusText(jsonObject.getString("STATUSTEXT"));
                                                    record.setServiceType(jsonObject.getString("SERVICETYPE"));
                                                    // An empty OPRID is shown as N/A. Every other key
                                                    // must be present, or getString throws
                                                    // JSONException, which stops the loop and is caught
                                                    // below.
                                                    if (jsonObject.getString("OPRID").isEmpty())
                                                        record.setOprId("N/A");
                                                    else
                                                        record.setOprId(jsonObject.getString("OPRID"));
                                                    record.setOpri(jsonObject.getString("OPRI"));
                                                    record.setServiceId(jsonObject.getString("SERVICEID"));
                                                    record.setRtdp(jsonObject.getString("RTDP"));
                                                    record.setRtdr(jsonObject.getString("RTDR"));
                                                    record.setCustomerName(jsonObject.getString("CNAME"));
                                                    transactions.add(record);
                                                }
                                            } else {
                                                // Same mapping as the array branch, for a single
                                                // row; only the order of the setter calls differs.
                                                JSONObject jsonObject = mainMSRESP.getJSONObject("STMSG");
                                                TransactionRecord record = new TransactionRecord();
                                                record.setTrnNo(jsonObject.getString("TRNNO"));
                                                record.setTrnDate(jsonObject.getString("TRNDATE"));
                                                record.setServiceName(jsonObject.getString("SERVICENAME"));
                                                record.setCustomerMobile(jsonObject.getString("CUSTOMERMOBILE"));
                                                record.setAmount(jsonObject.getString("AMOUNT"));
                                                record.setOpri(jsonObject.getString("OPRI"));
                                                record.setStatusText(jsonObject.getString("STATUSTEXT"));
                                                record.setServiceType(jsonObject.getString("SERVICETYPE"));
                                                if (jsonObject.getString("OPRID").isEmpty())
                                                    record.setOprId("N/A");
                                                else
                                                    record.setOprId(jsonObject.getString("OPRID"));
                                                record.setServiceId(jsonObject.getString("SERVICEID"));
                                                record.setRtdp(jsonObject.getString("RTDP"));
                                                record.setRtdr(jsonObject.getString("RTDR"));
                                                record.setCustomerName(jsonObject.getString("CNAME"));
                                                transactions.add(record);
                                            }
                                            // A new adapter and layout manager are set on every
                                            // successful reply. An empty STMSG array leaves no
                                            // rows, so the list is hidden and the no-data text
                                            // shown.
                                            if (transactions.size() > 0) {
                                                TransactionListAdapter adapter = new TransactionListAdapter(TransactionReportInput.this,transactions, R.layout.trnreport_custom_row);
                                                LinearLayoutManager lnr = new LinearLayoutManager(TransactionReportInput.this);
                                                reportList.setLayoutManager(lnr);
                                                reportList.setItemAnimator(new DefaultItemAnimator());
                                                reportList.setAdapter(adapter);
                                                noDataText.setVisibility(View.GONE);
                                                reportList.setVisibility(View.VISIBLE);
                                            } else {
                                                reportList.setVisibility(View.GONE);
                                                noDataText.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            // A malformed row is logged, and the views are left as
                                            // they were.
                                            e.printStackTrace();
                                            BasePage.dismissProgressDialog();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    BasePage.dismissProgressDialog();
                                }
                            } else {
                                // Reached when the reply had no braces or invalid JSON.
                                BasePage.showErrorDialog(TransactionReportInput.this, "Data Parsing Error", R.drawable.error);
                            }
                            // Closes the dialog for each outcome of onResponse(), including the
                            // error and parse branches above.
                            BasePage.dismissProgressDialog();
                        }
                    });
        }catch(Exception e){
            // Only exceptions thrown before the request is queued, such as while building the
            // message, reach here; they are logged without a dialog.
            e.printStackTrace();
        }
    }

    //method to get service names, each suffixed with its index
    public List<String> getServiceNames() {
        // Each label carries the service's position in serviceItems, so it still identifies the
        // service after sorting. Services Zeta and Alpha become Zeta-0 and Alpha-1, which sort to
        // Alpha-1 then Zeta-0.
        List<String> serviceList = new ArrayList<>();
        for(int i=0;i<serviceItems.size();i++)
        {
            serviceList.add(serviceItems.get(i).getName()+"-"+i);
        }
        // Natural String order is case-sensitive, so names starting with capitals sort before
        // lower-case ones.
        Collections.sort(serviceList);
        return serviceList;
    }

    // method to get transaction status values
    public List<String> getStatusNames() {
        // onResult() maps these labels to codes: System Failed is matched there, and Under Queue
        // falls through to code 6.
        List<String> statusList = new ArrayList<>();
        statusList.add("Success");
        statusList.add("Provider Failed");
        statusList.add("System Failed");
        statusList.add("Hold");
        statusList.add("Refund");
        statusList.add("Under Queue");
        return statusList;
    }

    /**
     * Returns the map created in onCreate() itself, not a copy.
     */
    public ArrayMap<String, List<String>> getFilterSelections() {
        return filterSelections;
    }

}
