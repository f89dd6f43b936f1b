/*
 * Lists offline-service transactions for a date range, a set of services and a set of statuses,
 * fetched from a SOAP endpoint and shown in a RecyclerView. onCreate sets the range to today, with
 * no service or status filter, and loads once. After that, each result from the filter sheet goes
 * through onResult, which turns the chosen labels into fromDate/toDate, serviceIds and statusCodes
 * and then calls loadTransactionReport again. onResult decodes the labels built by the
 * get*FilterItems methods, so the two must stay in step. loadTransactionReport shows a progress
 * dialog and posts the request, then parses the JSON inside the reply into reportRows and either
 * shows the list or shows the no-data text.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.OfflineReportItem;
import com.norvalia.model.OperatorItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsavio.adapter.OfflineReportAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.filters.ServiceReportFilterSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Offline-service transaction report. The filter sheet's result arrives in onResult(), which updates the
 * stored filter values and reloads. Filter values persist between applications, so a category left
 * out of a new selection keeps its previous value.
 */
public class OSerRptInput extends BaseActivity implements AAH_FabulousFragment.Callbacks,
        AAH_FabulousFragment.AnimationListener {

    /**
     * Comma-joined SMS codes of the chosen services, sent as SERSMSCODE. It stays empty until a
     * service selection is applied.
     */
    private String serviceIds = "";
    /**
     * Comma-joined status codes "1" to "6", sent as STATUS. It stays empty until a status
     * selection is applied.
     */
    private String statusCodes = "";
    RecyclerView reportRecycler;
    /**
     * Holds the rows of the latest STCODE 0 reply. The list is cleared and refilled in place on
     * each such reply and handed to the adapter itself.
     */
    private ArrayList<OfflineReportItem> reportRows;
    private TextView noDataText;
    /**
     * Dates are written day/month/year without zero padding, so day 5 of month 3 becomes "5/3/"
     * followed by the year.
     */
    String fromDate = "", toDate = "";
    /**
     * Exposed through getSelectedFilters. onResult keeps its choices in the string fields and does
     * not write to this map.
     */
    private ArrayMap<String, List<String>> selectedFilters;
    ServiceReportFilterSheet filterDialog;
    /**
     * Positions in this list are the numbers embedded in the service labels and parsed back in
     * onResult.
     */
    ArrayList<OperatorItem> serviceList;

    @Override
    public void onBackPressed() {
        // Opens HomePage with CLEAR_TOP and backpage set to "report". finish() is not called here,
        // so this screen goes away only if CLEAR_TOP clears it from above an existing HomePage.
        Intent intent = new Intent(OSerRptInput.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);
        // Installs CrashHandler only when the current default is not already one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(OSerRptInput.this));
        }

        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.offlineservices));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        reportRecycler = (RecyclerView) findViewById(R.id.rcReportList);
        noDataText = (TextView) findViewById(R.id.txtNodata);

        final FloatingActionButton fabFilter = (FloatingActionButton) findViewById(R.id.fab_filter);
        reportRows = new ArrayList<>();
        serviceList = new ArrayList<>();
        selectedFilters = new ArrayMap<>();
        // The empty list created just above is replaced by the list that getUbServices returns.
        serviceList = getUbServices(OSerRptInput.this, true);

        Calendar c = Calendar.getInstance();

        int yy = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January reads 0 and is written as 1.
        int mm = (c.get(Calendar.MONTH) + 1);
        int dd = c.get(Calendar.DAY_OF_MONTH);

        // The starting range is today to today, so the first load covers only today's
        // transactions.
        fromDate = dd + "/" + mm + "/" + yy;
        toDate = dd + "/" + mm + "/" + yy;

        filterDialog = ServiceReportFilterSheet.newInstance();
        filterDialog.setParentFab(fabFilter);
        // The button opens the same sheet instance each time. Its result comes back through
        // onResult.
        fabFilter.setOnClickListener(v -> filterDialog.show(OSerRptInput.this.getSupportFragmentManager(), filterDialog.getTag()));
        // The first load sends empty SERSMSCODE and STATUS elements.
        loadTransactionReport();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses a progress dialog left open by a request still in flight when the screen
        // pauses. The response handler also dismisses it when the reply arrives.
        BasePage.dismissProgressDialog();
    }

    @Override
    public void onResult(Object o) {
        // The sheet may send "swiped_down" in place of a map; that result, matched through
        // toString, changes nothing and skips the reload.
        if (!o.toString().equalsIgnoreCase("swiped_down")) {
            @SuppressWarnings("unchecked")
            ArrayMap<String, List<String>> appliedFilters = (ArrayMap<String, List<String>>) o;
            // An empty map changes no filter but still leads to a reload with the previous values.
            if (appliedFilters.size() != 0) {
                Set<Map.Entry<String, List<String>>> set = appliedFilters.entrySet();
                Iterator<Map.Entry<String, List<String>>> iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> mEntry = iterator.next();
                    String key = mEntry.getKey();

                    // Only the date, service and status keys change state, and "quality" and
                    // unknown keys are ignored. A key that is present replaces its old value,
                    // while a key that is absent keeps it.
                    switch (key) {
                        case "date":
                            // If several date labels arrive, each one overwrites fromDate and
                            // toDate in turn, so the last one wins.
                            for (String val : mEntry.getValue()) {
                                // Index 1 sets both ends to yesterday. Index 0, "Today's Trn", has
                                // no branch of its own and reaches the final else.
                                if (val.equalsIgnoreCase(getDateFilterItems().get(1))) {

                                    Calendar c = Calendar.getInstance();
                                    // Calendar.add crosses month and year boundaries, so one day
                                    // back from day 1 of month 3 gives the last day of month 2.
                                    c.add(Calendar.DATE, -1);

                                    int yy = c.get(Calendar.YEAR);
                                    int mm = (c.get(Calendar.MONTH) + 1);
                                    int dd = c.get(Calendar.DAY_OF_MONTH);

                                    fromDate = dd + "/" + mm + "/" + yy;
                                    toDate = dd + "/" + mm + "/" + yy;
                                } else if (val.equalsIgnoreCase(getDateFilterItems().get(2))) {
                                    // Index 2 runs from two days ago through today, which is three
                                    // calendar days inclusive.
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.DATE, -2);

                                    int yy = c.get(Calendar.YEAR);
                                    int mm = (c.get(Calendar.MONTH) + 1);
                                    int dd = c.get(Calendar.DAY_OF_MONTH);

                                    fromDate = dd + "/" + mm + "/" + yy;

                                    Calendar today = Calendar.getInstance();

                                    yy = today.get(Calendar.YEAR);
                                    mm = (today.get(Calendar.MONTH) + 1);
                                    dd = today.get(Calendar.DAY_OF_MONTH);

                                    toDate = dd + "/" + mm + "/" + yy;
                                } else if (val.equalsIgnoreCase(getDateFilterItems().get(3))) {
                                    // Index 3 runs from seven days ago through today.
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.DATE, -7);

                                    int yy = c.get(Calendar.YEAR);
                                    int mm = (c.get(Calendar.MONTH) + 1);
                                    int dd = c.get(Calendar.DAY_OF_MONTH);

                                    fromDate = dd + "/" + mm + "/" + yy;

                                    Calendar today = Calendar.getInstance();

                                    yy = today.get(Calendar.YEAR);
                                    mm = (today.get(Calendar.MONTH) + 1);
                                    dd = today.get(Calendar.DAY_OF_MONTH);

                                    toDate = dd + "/" + mm + "/" + yy;
                                } else if (val.equalsIgnoreCase(getDateFilterItems().get(4))) {
                                    // Index 4 runs from day 1 of the current month through today.
                                    Calendar c = Calendar.getInstance();
                                    int yy = c.get(Calendar.YEAR);
                                    int mm = (c.get(Calendar.MONTH) + 1);

                                    fromDate = "1" + "/" + mm + "/" + yy;

                                    Calendar today = Calendar.getInstance();
                                    yy = today.get(Calendar.YEAR);
                                    mm = (today.get(Calendar.MONTH) + 1);
                                    int dd = today.get(Calendar.DAY_OF_MONTH);

                                    toDate = dd + "/" + mm + "/" + yy;

                                } else if (val.equalsIgnoreCase(getDateFilterItems().get(5))) {
                                    // Index 5 starts on day 1 of the month two months back and
                                    // ends today. In month 5 the start is 1/3. In month 1 the add
                                    // also moves the year back, so the start is 1/11 of the
                                    // previous year.
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.MONTH, -2);
                                    int yy = c.get(Calendar.YEAR);
                                    int mm = (c.get(Calendar.MONTH) + 1);

                                    fromDate = "1" + "/" + mm + "/" + yy;

                                    Calendar endDate = Calendar.getInstance();
                                    yy = endDate.get(Calendar.YEAR);
                                    mm = (endDate.get(Calendar.MONTH) + 1);
                                    int dd = endDate.get(Calendar.DAY_OF_MONTH);

                                    toDate = dd + "/" + mm + "/" + yy;

                                } else {
                                    // Any other value falls back to today's transactions
                                    Calendar c = Calendar.getInstance();

                                    int yy = c.get(Calendar.YEAR);
                                    int mm = (c.get(Calendar.MONTH) + 1);
                                    int dd = c.get(Calendar.DAY_OF_MONTH);

                                    fromDate = dd + "/" + mm + "/" + yy;
                                    toDate = dd + "/" + mm + "/" + yy;
                                }
                            }
                            break;
                        case "quality":
                            break;
                        case "service": {
                            int i = 0;

                            // Items are "<name>-<index into serviceList>"; the index follows the last
                            // dash, as a name may hold dashes of its own
                            String[] sidsArray = new String[mEntry.getValue().size()];
                            for (String val : mEntry.getValue()) {
                                // With the label "Power-Grid-3", the text after the last dash is
                                // "3", so the SMS code comes from serviceList.get(3). The labels
                                // must follow the format built by getServiceFilterItems, or
                                // parseInt throws.
                                sidsArray[i] = serviceList.get(Integer.parseInt(val.substring(val.lastIndexOf("-") + 1))).getSmsCode();
                                i++;
                            }
                            // Two codes A and B give "A,B". An empty selection joins to "", which
                            // clears the service filter.
                            serviceIds = TextUtils.join(",", sidsArray);
                            break;
                        }
                        case "status": {
                            int i = 0;
                            // The codes keep the order of the selected labels.
                            String[] statusCodeArray = new String[mEntry.getValue().size()];

                            // Map status labels to the server's status codes
                            for (String val : mEntry.getValue()) {

                                if (val.equalsIgnoreCase("success")) {
                                    statusCodeArray[i] = "1";
                                } else if (val.equalsIgnoreCase("Provider Failed")) {
                                    statusCodeArray[i] = "2";
                                } else if (val.equalsIgnoreCase("System Fail") || val.equalsIgnoreCase("System Failed")) {
                                    statusCodeArray[i] = "3";
                                } else if (val.equalsIgnoreCase("Hold")) {
                                    statusCodeArray[i] = "4";
                                } else if (val.equalsIgnoreCase("Refund")) {
                                    statusCodeArray[i] = "5";
                                } else {
                                    // The final else catches every label not matched above, so a
                                    // misspelled label is also sent as 6.
                                    statusCodeArray[i] = "6";
                                }
                                i++;
                            }
                            statusCodes = TextUtils.join(",", statusCodeArray);

                            break;
                        }

                    }
                }
            }
            // The reload runs after every result that is not a swipe, whether or not any value
            // changed.
            loadTransactionReport();
        }
    }

    /**
     * The order is significant because onResult() compares labels by index 1 through 5.
     */
    public List<String> getDateFilterItems() {
        // A new list is built on each call. onResult calls this once for each comparison and never
        // compares index 0.
        List<String> list = new ArrayList<>();
        list.add("Today's Trn");
        list.add("Yesterday's Trn");
        list.add("Last 2 Days Trn");
        list.add("Last 7 Days Trn");
        list.add("This Month Trn");
        list.add("Last 2 Months Trn");

        return list;
    }

    public void loadTransactionReport() {

        try {

            // Without a network an error dialog appears before any progress dialog opens, so
            // nothing is left to dismiss.
            if (!BasePage.isNetworkAvailable(OSerRptInput.this)) {
                BasePage.showErrorDialog(OSerRptInput.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;

            }
            BasePage.showProgressDialog(OSerRptInput.this);

            // buildSoapEnvelope wraps the request XML under the operation name. The mobile number
            // and SMS password are trimmed, but the filter fields go in unchanged, so an empty
            // filter becomes an empty element.
            String envelope = buildSoapEnvelope("<MRREQ><REQTYPE>OFFTRNREP</REQTYPE><MOBILENO>"
                    + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>"
                    + ApiResponse.getSmsPassword().trim() + "</SMSPWD><SERSMSCODE>"
                    + serviceIds + "</SERSMSCODE><FDT>"
                    + fromDate + "</FDT><TDT>"
                    + toDate + "</TDT><STATUS>"
                    + statusCodes + "</STATUS></MRREQ>", "GetOfflineTransactionReport");

            // The request is posted to Service.asmx under the session's base URL with the SOAP 1.2
            // content type and is tagged with the operation name.
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "Service.asmx");
            request.setContentType("application/soap+xml");
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            request.addByteBody(envelope.getBytes());
            request.setPriority(Priority.HIGH);
            request.setTag("GetOfflineTransactionReport");

            StringRequestListener stringRequestListener = new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsnobject = null;

                    try {
                        // The JSON is cut out of the SOAP reply from the first "{" to the last
                        // "}". If either brace is missing, substring or parsing throws and
                        // jsnobject stays null.
                        jsnobject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jsnobject != null) {
                        try {
                            JSONObject jObj = jsnobject.getJSONObject("MRRESP");

                            // STCODE 0 means rows follow. Any other code shows the STMSG text as
                            // an error.
                            if (jObj.getInt("STCODE") == 0) {
                                // Clearing first makes the list hold only this reply's rows.
                                if (reportRows.size() > 0) {
                                    reportRows.clear();
                                }

                                // STMSG is an array for several rows and an object for a single row
                                if (jObj.get("STMSG") instanceof JSONArray) {
                                    JSONArray json_data = jObj.getJSONArray("STMSG");

                                    for (int i = 0; i < json_data.length(); i++) {
                                        JSONObject jobject = json_data.getJSONObject(i);
                                        OfflineReportItem list_data = new OfflineReportItem();
                                        list_data.setTransactionId(jobject.getString("TRNID"));
                                        list_data.setTransactionDate(jobject.getString("TRNDATE"));
                                        list_data.setCustomerMobile(jobject.getString("CSTMOB"));
                                        list_data.setAmount(jobject.getString("AMT"));
                                        list_data.setStatusText(jobject.getString("STTEXT"));
                                        list_data.setServiceName(jobject.getString("SERNAME"));
                                        list_data.setServiceId(jobject.getString("SERID"));
                                        list_data.setCustomerName(jobject.getString("CSTNAME"));
                                        reportRows.add(list_data);
                                    }
                                } else {
                                    // This branch reads the same eight fields as the array branch,
                                    // so a single row renders the same way as many.
                                    JSONObject jobject = jObj.getJSONObject("STMSG");
                                    OfflineReportItem list_data = new OfflineReportItem();
                                    list_data.setTransactionId(jobject.getString("TRNID"));
                                    list_data.setTransactionDate(jobject.getString("TRNDATE"));
                                    list_data.setServiceId(jobject.getString("SERID"));
                                    list_data.setCustomerMobile(jobject.getString("CSTMOB"));
                                    list_data.setAmount(jobject.getString("AMT"));
                                    list_data.setStatusText(jobject.getString("STTEXT"));
                                    list_data.setServiceName(jobject.getString("SERNAME"));
                                    list_data.setCustomerName(jobject.getString("CSTNAME"));
                                    reportRows.add(list_data);
                                }

                                // An empty STMSG array leaves reportRows empty, which hides the
                                // list and shows the no-data text.
                                if (reportRows.size() > 0) {

                                    // Each successful load sets a new adapter, layout manager and
                                    // animator rather than notifying the old adapter.
                                    OfflineReportAdapter reportAdapter = new OfflineReportAdapter(OSerRptInput.this, reportRows, R.layout.offline_report_row);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(OSerRptInput.this);

                                    reportRecycler.setLayoutManager(layoutManager);
                                    reportRecycler.setItemAnimator(new DefaultItemAnimator());
                                    reportRecycler.setAdapter(reportAdapter);

                                    noDataText.setVisibility(View.GONE);
                                    reportRecycler.setVisibility(View.VISIBLE);
                                } else {
                                    reportRecycler.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }

                            } else {
                                BasePage.showErrorDialog(OSerRptInput.this, jObj.getString("STMSG"),
                                        R.drawable.error);
                            }
                        } catch (Exception ex) {
                            // A missing field or an STMSG of another type ends up here. The dialog
                            // is dismissed and no message is shown.
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                        }
                    } else {
                        BasePage.showErrorDialog(OSerRptInput.this, "Data Parsing Error",
                                R.drawable.error);
                    }

                    // This runs at the end of every path through onResponse, including after the
                    // catch above.
                    BasePage.dismissProgressDialog();
                }

                @Override
                public void onError(ANError anError) {
                    // On a network failure the dialog is dismissed and the generic error shown.
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(OSerRptInput.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }
            };

            // The call returns at once, and the listener runs when the reply or the error arrives.
            request.build().getAsString(stringRequestListener);

        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only printed, and no
            // error dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Each label is "<name>-<i>", where i is the position before sorting. For example, services
     * [X, A] give "X-0" and "A-1", which sort to "A-1", "X-0". That is why onResult() reads the index
     * from the label text rather than from the label's position.
     */
    public List<String> getServiceFilterItems() {
        List<String> list = new ArrayList<>();

        // Labels are built from serviceList at call time, so the numbers match onResult's lookups
        // only while serviceList is unchanged.
        for (int i = 0; i < serviceList.size(); i++) {
            list.add(serviceList.get(i).getName() + "-" + i);
        }
        // The natural String order is case-sensitive, so names starting with an uppercase letter
        // sort before names starting with a lowercase one.
        Collections.sort(list);

        return list;
    }


    /**
     * These labels must stay in step with the status mapping in onResult(). "Under Queue" has no explicit
     * branch there and is sent as code 6.
     */
    public List<String> getStatusFilterItems() {
        List<String> list = new ArrayList<>();

        list.add("Success");
        list.add("Provider Failed");
        list.add("System Failed");
        list.add("Hold");
        list.add("Refund");
        list.add("Under Queue");

        return list;
    }

    /**
     * The four animation callbacks are required by AnimationListener and do nothing here.
     */
    @Override
    public void onCloseAnimationStart() {

    }

    @Override
    public void onOpenAnimationEnd() {

    }

    @Override
    public void onOpenAnimationStart() {
    }

    @Override
    public void onCloseAnimationEnd() {

    }

    /**
     * Returns the field itself, so callers share the same map.
     */
    public ArrayMap<String, List<String>> getSelectedFilters() {
        return selectedFilters;
    }
}
