/*
 * Fetches the top-ups received in a chosen date range and status set from a SOAP service and shows
 * them in a RecyclerView, or an empty notice when none come back. onCreate sets both ends of the
 * range to today with no status, then loads once. The filter sheet opened from the floating button
 * hands its selections to onResult, which rewrites Sfdate, Stdate and statusstring and reloads.
 * loadTopupReceiveList reads those three fields when it builds each request, and on a success
 * reply it refills receiveList. The progress dialog opened by a load is dismissed on reply, on
 * network error or in onPause.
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
import com.norvalia.model.TopupOrderItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsavio.adapter.OrderListAdapter;
import com.dalsavio.filters.TopupFilterSheet;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity listing top-ups received in a date range, filtered by status. Filter choices arrive
 * through onResult(Object), which updates the range and status and reloads.
 */
public class TopupReceiveList extends BaseActivity implements AAH_FabulousFragment.Callbacks,
        AAH_FabulousFragment.AnimationListener {
    private RecyclerView reportRecycler;
    /**
     * Comma-joined status codes sent in the ST element. It stays empty until a status selection
     * arrives in onResult; for example, Pending plus Rejected gives "0,9".
     */
    private String statusstring = "";
    private ArrayList<TopupOrderItem> receiveList;
    /**
     * Range ends sent as FDT and TDT, in day/month/year form. Day and month are not zero-padded,
     * so the fifth of March is written 5/3 followed by the year.
     */
    private String Sfdate = "", Stdate = "";
    /**
     * Created empty in onCreate and handed out live by getFilterMap. Nothing in this class adds
     * entries to it.
     */
    private ArrayMap<String, List<String>> mapdata;
    /**
     * Shown in place of the list when a success reply yields no rows.
     */
    private TextView emptynotice;
    /**
     * Built once in onCreate and reused for every tap on the filter button.
     */
    private TopupFilterSheet f_sheet;

    /**
     * onResult() switches on these keys. Entries under any other key are ignored.
     */
    private static final String KEY_DATE = "date";
    private static final String KEY_STATUS = "status";

    /**
     * Labels must match the strings compared in onResult(), case aside. "Today's Trn" and any unmatched
     * label resolve to today.
     */
    public List<String> getDateOptions() {
        List<String> dates = new ArrayList<>();
        dates.add("Today's Trn");
        dates.add("Yesterday's Trn");
        dates.add("Last 2 Days Trn");
        dates.add("Last 7 Days Trn");
        dates.add("This Month Trn");
        dates.add("Last 2 Months Trn");
        return dates;
    }

    /**
     * Labels must match the status mapping in onResult(), which turns them into codes 0, 1 and 9.
     */
    public List<String> getStatusOptions() {
        List<String> status = new ArrayList<>();
        status.add("Pending");
        status.add("Accepted");
        status.add("Rejected");


        return status;
    }


    @Override
    public void onBackPressed() {
        finish();        // and then go back

        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomePage in the task
        // instead of stacking a new one on top. The "backpage" extra tells HomePage which screen
        // the user came back from.
        Intent intent = new Intent(TopupReceiveList.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactionreportinput);

        // The CrashHandler is installed only when the current default handler is not already one,
        // so reopening this screen does not replace an installed handler.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupReceiveList.this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.topuprcv));
        ImageView Ubackbtn = findViewById(R.id.back);
        Ubackbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onBackPressed();
                                        }
                                    }
        );
        reportRecycler = findViewById(R.id.rcReportList);

        emptynotice = findViewById(R.id.txtNodata);
        FloatingActionButton fab = findViewById(R.id.fab_filter);

        receiveList = new ArrayList<TopupOrderItem>();
        mapdata = new ArrayMap<>();
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the usual month number; January reads
        // as 0 and is sent as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Both ends start at today, so the first load covers only today, the same range the
        // "Today's Trn" label gives in onResult.
        Sfdate = day + "/" + (month) + "/" + year;
        Stdate = day + "/" + (month) + "/" + year;

        f_sheet = TopupFilterSheet.newInstance();


        f_sheet.setParentFab(fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_sheet.show(getSupportFragmentManager(), f_sheet.getTag());
            }
        });
        // The first load runs with today's range and an empty statusstring.
        loadTopupReceiveList();
    }


    /**
     * Builds an MRREQ request from the session mobile number and SMS password, the current range
     * and statusstring, and wraps it in a SOAP envelope. It then posts the request asynchronously
     * and parses the reply in onResponse. Calling it again starts a new request; the earlier one
     * is not cancelled here.
     */
    public void loadTopupReceiveList() {

        try {
            // With no network, only an error dialog is shown. No request is sent and the list
            // already on screen stays as it is.
            if (!BasePage.isNetworkAvailable(TopupReceiveList.this)) {

                BasePage.showErrorDialog(TopupReceiveList.this, getResources().getString(R.string.checkinternet), R.drawable.error);

            } else {
                // Dismissed when the reply or a network error arrives, or in onPause.
                BasePage.showProgressDialog(TopupReceiveList.this);

                String URL = UserSession.getBaseUrl() + "Service.asmx";
                String METHOD_NAME = "GetTopupReceiveList";

                // The date fields and statusstring go into the XML exactly as they are stored, so
                // an empty statusstring sends an empty ST element.
                String requestXml = "<MRREQ><REQTYPE>TRL</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim()
                        + "</SMSPWD><FDT>" + Sfdate + "</FDT><TDT>" + Stdate +
                        "</TDT><ST>" + statusstring + "</ST></MRREQ>";


                String envelope = buildSoapEnvelope(requestXml,METHOD_NAME);

                ANRequest.PostRequestBuilder  mAndroidNetworkingRequest=AndroidNetworking.post(URL);
                mAndroidNetworkingRequest.setContentType("application/soap+xml");
                mAndroidNetworkingRequest.addByteBody(envelope.getBytes());
                mAndroidNetworkingRequest.setPriority(Priority.HIGH);
                // Tagging the request with the method name lets AndroidNetworking find or cancel
                // it by that tag.
                mAndroidNetworkingRequest.setTag(METHOD_NAME);
                mAndroidNetworkingRequest.build().getAsString(new StringRequestListener() {

                    @Override
                    public void onError(ANError error) {
                        // A transport failure leaves receiveList and the visible list unchanged.
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(TopupReceiveList.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String string_r) {
                        // If the reply cannot be turned into JSON, the result is null and the
                        // "Data Parsing Error" branch runs.
                        JSONObject jsonObject = BasePage.extractJsonObject(string_r);

                        if (jsonObject != null) {
                            try {
                                JSONObject jsonObj = jsonObject.getJSONObject("MRRESP");
                                // STCODE 0 is treated as success. Any other code shows STMSG as
                                // the error text, and the old rows stay in receiveList.
                                if (jsonObj.getInt("STCODE") == 0) {

                                    // The list is cleared only after a success code, just before
                                    // it is refilled.
                                    if (receiveList.size() > 0)
                                        receiveList.clear();

                                    // STMSG can arrive either as an array of rows or as a single
                                    // object, and both shapes are read into the same eight fields.
                                    // A missing key makes getString throw, which jumps to the
                                    // catch below. In that case receiveList may be partly filled
                                    // and the view is not updated.
                                    if (jsonObj.get("STMSG") instanceof JSONArray) {
                                        JSONArray jsonarray = jsonObj.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            JSONObject jsonobj = jsonarray.getJSONObject(i);

                                            TopupOrderItem orderItem = new TopupOrderItem();
                                            orderItem.setOrderDate(jsonobj.getString("ORDERDATE"));
                                            orderItem.setOrderAmount(jsonobj.getString("ORDERAMT"));
                                            orderItem.setPaymentMode(jsonobj.getString("PAYMENTMODE"));
                                            orderItem.setTopupDate(jsonobj.getString("TOPUPDATE"));
                                            orderItem.setTopupAmount(jsonobj.getString("TOPUPAMT"));
                                            orderItem.setTopupBy(jsonobj.getString("TOPUPBY"));
                                            orderItem.setWtn(jsonobj.getString("WTN"));
                                            orderItem.setStatus(jsonobj.getString("STATUS"));
                                            receiveList.add(orderItem);


                                        }
                                    } else {
                                        JSONObject jsonobj = jsonObj.getJSONObject("STMSG");

                                        TopupOrderItem orderItem = new TopupOrderItem();
                                        orderItem.setOrderDate(jsonobj.getString("ORDERDATE"));
                                        orderItem.setOrderAmount(jsonobj.getString("ORDERAMT"));
                                        orderItem.setPaymentMode(jsonobj.getString("PAYMENTMODE"));
                                        orderItem.setTopupDate(jsonobj.getString("TOPUPDATE"));
                                        orderItem.setTopupAmount(jsonobj.getString("TOPUPAMT"));
                                        orderItem.setTopupBy(jsonobj.getString("TOPUPBY"));
                                        orderItem.setWtn(jsonobj.getString("WTN"));
                                        orderItem.setStatus(jsonobj.getString("STATUS"));
                                        receiveList.add(orderItem);
                                    }


                                    // Each successful load builds a new adapter and layout manager
                                    // instead of updating the old adapter. An empty STMSG array
                                    // ends up in the else branch and shows emptynotice.
                                    if (receiveList.size() > 0) {
                                        OrderListAdapter adapter = new OrderListAdapter(TopupReceiveList.this, receiveList, R.layout.card_item_topupreceivelist);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(TopupReceiveList.this);
                                        reportRecycler.setLayoutManager(layoutManager);
                                        reportRecycler.setItemAnimator(new DefaultItemAnimator());
                                        reportRecycler.setAdapter(adapter);

                                        emptynotice.setVisibility(View.GONE);
                                        reportRecycler.setVisibility(View.VISIBLE);
                                    } else {
                                        reportRecycler.setVisibility(View.GONE);
                                        emptynotice.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // On a failure code, STMSG holds the message text rather than
                                    // rows.
                                    BasePage.showErrorDialog(TopupReceiveList.this, jsonObj.getString("STMSG"), R.drawable.error);
                                }
                            } catch (Exception e) {
                                // This catch also covers a reply with no MRRESP or no STCODE. The
                                // dialog is dismissed here and again at the end of onResponse.
                                e.printStackTrace();
                                BasePage.dismissProgressDialog();
                            }

                        } else {
                            BasePage.showErrorDialog(TopupReceiveList.this, "Data Parsing Error", R.drawable.error);
                        }
                        // This runs on every path through onResponse, including the parse-error
                        // and failure-code branches.
                        BasePage.dismissProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions while building or sending the request are only logged, and no error
            // dialog is shown.
            e.printStackTrace();
        }

    }


    /**
     * The sheet sends the string "swiped_down" when it is swiped away; in that case nothing
     * changes and nothing reloads. Any other object is cast to the selection map. Keys other than
     * date and status are skipped. After the map is applied, the list always reloads. An empty map
     * reloads with the previous range and status, because nothing is reset.
     */
    @Override
    public void onResult(Object object) {
        if (!object.toString().equalsIgnoreCase("swiped_down")) {
            ArrayMap<String, List<String>> filterMap = (ArrayMap<String, List<String>>) object;

            if (filterMap.size() != 0) {
                for (Map.Entry<String, List<String>> entry : filterMap.entrySet()) {
                    String key = entry.getKey();
                    switch (key) {
                        case KEY_DATE: {
                            // If several date labels are selected, each one overwrites both ends
                            // of the range, so the last label in the list wins.
                            for (String s_value : entry.getValue()) {

                                if (s_value.equalsIgnoreCase("Yesterday's Trn")) {
                                    Calendar yesterday = Calendar.getInstance();
                                    // Calendar.add rolls over month and year boundaries, so on the
                                    // first of January both ends become 31/12 of the previous
                                    // year.
                                    yesterday.add(Calendar.DATE, -1);

                                    int year = yesterday.get(Calendar.YEAR);
                                    int month = yesterday.get(Calendar.MONTH) + 1;
                                    int day = yesterday.get(Calendar.DAY_OF_MONTH);

                                    Sfdate = day + "/" + (month) + "/" + year;
                                    Stdate = day + "/" + (month) + "/" + year;
                                } else if (s_value.equalsIgnoreCase("Last 2 Days Trn")) {
                                    Calendar fromDate = Calendar.getInstance();
                                    // The range runs from two days back to today, which is three
                                    // calendar days counting both ends.
                                    fromDate.add(Calendar.DATE, -2);

                                    int fyear = fromDate.get(Calendar.YEAR);
                                    int fmonth = fromDate.get(Calendar.MONTH) + 1;
                                    int fday = fromDate.get(Calendar.DAY_OF_MONTH);

                                    Calendar cal = Calendar.getInstance();

                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);

                                    Sfdate = fday + "/" + (fmonth) + "/" + fyear;
                                    Stdate = day + "/" + month + "/" + year;
                                } else if (s_value.equalsIgnoreCase("Last 7 Days Trn")) {
                                    Calendar fromDate = Calendar.getInstance();
                                    // The range runs from seven days back to today, which is eight
                                    // calendar days counting both ends.
                                    fromDate.add(Calendar.DATE, -7);

                                    int fyear = fromDate.get(Calendar.YEAR);
                                    int fmonth = fromDate.get(Calendar.MONTH) + 1;
                                    int fday = fromDate.get(Calendar.DAY_OF_MONTH);

                                    Calendar cal = Calendar.getInstance();

                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);

                                    Sfdate = fday + "/" + (fmonth) + "/" + fyear;
                                    Stdate = day + "/" + month + "/" + year;

                                } else if (s_value.equalsIgnoreCase("This Month Trn")) {
                                    // The start is the first of the current month, and the end is
                                    // today.
                                    Calendar cal = Calendar.getInstance();

                                    int fyear = cal.get(Calendar.YEAR);
                                    int fmonth = cal.get(Calendar.MONTH) + 1;
                                    int fday = 1;

                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);

                                    Sfdate = fday + "/" + (fmonth) + "/" + fyear;
                                    Stdate = day + "/" + month + "/" + year;
                                } else if (s_value.equalsIgnoreCase("Last 2 Months Trn")) {
                                    Calendar cal = Calendar.getInstance();
                                    // Two months are subtracted and the day is then fixed at 1. If
                                    // today is in March, for example, fmonth is 1 and Sfdate is
                                    // 1/1 of this year; if today is in February, it is 1/12 of the
                                    // previous year.
                                    cal.add(Calendar.MONTH, -2);

                                    int fyear = cal.get(Calendar.YEAR);
                                    int fmonth = cal.get(Calendar.MONTH) + 1;
                                    int fday = 1;

                                    Calendar today = Calendar.getInstance();

                                    int year = today.get(Calendar.YEAR);
                                    int month = today.get(Calendar.MONTH) + 1;
                                    int day = today.get(Calendar.DAY_OF_MONTH);

                                    Sfdate = fday + "/" + (fmonth) + "/" + fyear;
                                    Stdate = day + "/" + month + "/" + year;
                                } else {
                                    // "Today's Trn" and any unrecognised label reach this branch
                                    // and set both ends to today.
                                    Calendar cal = Calendar.getInstance();

                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);

                                    Sfdate = day + "/" + (month) + "/" + year;
                                    Stdate = day + "/" + month + "/" + year;

                                }
                            }
                            break;
                        }
                        case KEY_STATUS:

                            // The array has one slot per selected label, in selection order. An
                            // unrecognised label leaves an empty slot, so Pending plus an unknown
                            // label joins to "0,".
                            String[] selectionStatus = new String[entry.getValue().size()];
                            int in = 0;
                            for (String s : entry.getValue()) {
                                if (s.equalsIgnoreCase("Pending")) {
                                    selectionStatus[in] = "0";
                                } else if (s.equalsIgnoreCase("Accepted")) {
                                    selectionStatus[in] = "1";
                                } else if (s.equalsIgnoreCase("Rejected")) {
                                    selectionStatus[in] = "9";
                                } else {
                                    selectionStatus[in] = "";
                                }
                                in++;
                            }

                            // This replaces the previous status set instead of merging with it. An
                            // empty selection list joins to an empty string.
                            statusstring = TextUtils.join(",", selectionStatus);

                            break;
                    }
                }
            }

            // The reload runs for any non-swipe result, including an empty map.
            loadTopupReceiveList();
        }
    }

    /**
     * This and the next three callbacks are required by AnimationListener; the sheet's open and
     * close animations trigger no action here.
     */
    @Override
    public void onCloseAnimationStart() {

    }

    @Override
    public void onCloseAnimationEnd() {

    }

    @Override
    public void onOpenAnimationEnd() {

    }

    @Override
    public void onOpenAnimationStart() {

    }

    /**
     * Returns the field itself, not a copy, so callers who change the map change mapdata.
     */
    public ArrayMap<String, List<String>> getFilterMap() {
        return mapdata;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the progress dialog from outliving the visible screen. A reply
        // that arrives later calls dismiss again.
        BasePage.dismissProgressDialog();
    }

}
