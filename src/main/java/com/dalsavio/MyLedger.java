package com.dalsavio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.LedgerEntry;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsavio.adapter.ItemFilterAdapter;
import com.dalsavio.adapter.LedgerAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.listener.HomeActivityHost;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for displaying user ledger entries.
 *
 * Loads ledger data from API, handles filtering by date range and member, and displays
 * the data in a RecyclerView. Supports regular and DMR wallet types when available.
 *
 * DatePickerDialog is used for date filtering, and AutoComplete is used for member filtering.
 */
public class MyLedger extends BaseActivity implements HomeActivityHost, DatePickerDialog.OnDateSetListener {

    /**
     * Required by HomeActivityHost. This screen takes no action on these events.
     */
    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onDataChanged() {

    }

    /**
     * These fields are static, so all MyLedger instances share them. onCreate resets them to today
     * and onDateSet overwrites them. Months are stored 1-based (1 to 12).
     */
    private static int  fromYear;
    private static int  fromMonth;
    private static int  fromDay;
    private static int  toMonth;
    private static int  toDay;
    private static int  toYear;
    private DatePickerDialog datePickerDialog;

    private FloatingActionButton filterButton; // Button to open the date picker for filtering
    private RadioButton regularRadio;          // RadioButton to select regular wallet
    private RecyclerView ledgerList;           // RecyclerView to display ledger items
    private TextView noDataText;               // TextView shown when no data is available
    /**
     * Both dates use the form day/month/year with no zero padding. For example, day 7 of month 3
     * becomes "7/3/" followed by the year. They are sent as FDT and TDT.
     */
    private String fromDate = "";              // Start date for filtering
    private String toDate = "";                // End date for filtering
    private Calendar calendar;                 // Calendar instance to get default dates
    private ArrayList<LedgerEntry> ledgerItems; // List to hold ledger data
    private RadioGroup walletGroup;            // RadioGroup to select wallet type

    private String memberCode;

    /**
     * Toolbar back button click.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(MyLedger.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Sent as WT: 1 means Regular and 2 means DMR. It stays 1 whenever the wallet choice is
     * hidden.
     */
    private int walletType = 1;

    /**
     * Adapter used for member AutoCompleteTextView
     */
    private ItemFilterAdapter memberAdapter;

    /**
     * AutoCompleteTextView for selecting a member
     */
    private AutoCompleteTextView memberAutoComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myledger);
        /**
         * Initialize UI components: Toolbar (back button and title)
         * filterButton   Opens date picker for filtering
         * ledgerList  RecyclerView to show ledger data
         * noDataText  TextView to show "No Data" message
         * regularRadio RadioButton for regular wallet type
         * walletGroup  RadioGroup to switch wallet types
         */

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                    MyLedger.this));
        }
        setupToolbar();  // Initialize toolbar inflation
        showToolbarTitle(getResources().getString(R.string.lbl_myledger));  // Set toolbar title dynamically from resources
        ImageView back = findViewById(R.id.back);  // Back button in custom toolbar
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the back button is clicked, call onBackPressed()
                onBackPressed();
            }
        });
        /**
         * container for ledger RecyclerView
         */
        ledgerList = findViewById(R.id.rcReportList);
        /**
         * Message TextView shown when no ledger entries available
         */
        noDataText = findViewById(R.id.txtNodata);
        /**
         * Floating action button to launch date range picker
         */
        filterButton = findViewById(R.id.fab_filter);
        /**
         *  RadioButton for regular wallet selection
         */
        regularRadio = findViewById(R.id.rRegular);
        /**
         * RadioGroup containing wallet selection options (Regular / DMR)
         */
        walletGroup = findViewById(R.id.wallet_group);
        /**
         *  AutoCompleteTextView for selecting member
         */
        memberAutoComplete = findViewById(R.id.member_autocomplete);

        /**
         *  Initialize the ledger item list
         */
        ledgerItems = new ArrayList<>();

        new ArrayList<>();

        // Only a wallet option of exactly 2 offers the Regular/DMR choice. Any other value hides
        // it and forces Regular.
        if (ApiResponse.getWalletCount() == 2) {
            walletGroup.setVisibility(View.VISIBLE);
        } else {
            walletGroup.setVisibility(View.GONE);
            walletType = 1;
        }
        // If both wallets are available, make walletGroup visible
        // Else hide it and use walletType = 1 (Regular)

        calendar = Calendar.getInstance();
        /** Get the current date (today) as the initial date values */
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH is 0-indexed; January = 0)
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = calendar.get(Calendar.YEAR);
        toMonth = calendar.get(Calendar.MONTH) + 1;
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Both ends start at today, so the first load covers a single day.
        fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
        toDate = toDay + "/" + toMonth + "/" + toYear;

        // The picker takes 0-based months, so 1 is subtracted from the stored 1-based values. For
        // example, stored month 3 is passed as 2.
        datePickerDialog = DatePickerDialog.newInstance(this, fromYear, fromMonth-1, fromDay, toYear,toMonth - 1,toDay);
        // Create DatePickerDialog with today's date (MonthOfYear-1 because DatePickerDialog uses 0-indexed months)
        datePickerDialog.setAutoHighlight(true);

        // The transition overlap setters on the platform Fragment exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            datePickerDialog.setAllowEnterTransitionOverlap(true);
            datePickerDialog.setAllowReturnTransitionOverlap(true);
        }

        // The member filter is hidden
        memberAutoComplete.setVisibility(View.GONE);
        memberAdapter = new ItemFilterAdapter(this, R.layout.listview_raw, loadMembers(this));
        memberAutoComplete.setAdapter(memberAdapter);

        // adapter listeners

        regularRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When Regular / DMR radio button changes
            walletType = isChecked ? 1 : 2;  // Set wallet type: 1 = Regular, 2 = DMR
            // Only Regular's state is watched. When it becomes unchecked, walletType becomes 2.
            // Every change of this button reloads once.
            loadLedger();  // Reload ledger data based on new wallet type
        });

        // This tag must match the lookup in onResume, or a restored dialog would lose its
        // listener.
        filterButton.setOnClickListener(v -> {
            // When the floating filter button is clicked, show the date picker dialog
            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        });

        ledgerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 means the content scrolls down. The visibility checks stop hide and show
                // from being called again on every scroll event.
                if (dy > 0 && filterButton.getVisibility() == View.VISIBLE) {
                    /**
                     * Hide filter button when scrolling down
                     */
                    filterButton.hide();
                } else if (dy < 0 && !(filterButton.getVisibility() == View.VISIBLE)) {
                    /**
                     * Show filter button when scrolling up
                     */
                    filterButton.show();
                }
            }
        });

        memberAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            // When member selected from autocomplete list
            if (memberAdapter.getCount() > 0) {
                memberCode = memberAdapter.getItem(position).getMemberCode();  // Fetch MEMBERCODE
                loadLedger();  // Reload ledger data for selected member
            }
        });

        // The first load uses today's range, wallet type 1 (or the default) and no member filter.
        loadLedger();
    }

    @Override
    protected void onPause() { // Called when the activity is partially hidden (user switches to another app)
        super.onPause();
        BasePage.dismissProgressDialog();  // Dismiss any running progress dialog
    }

    @Override
    public void onResume() { // Called when the activity resumes from pause
        super.onResume();

        // Find the existing date picker dialog if reopened
        DatePickerDialog existingDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");

        // A date picker restored by the FragmentManager is not tied to this instance. Setting the
        // listener again makes a picked range reach this activity.
        if (existingDialog != null) {
            existingDialog.setOnDateSetListener(this);  // Set callback listener if dialog exists
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year,  int monthOfYear, int dayOfMonth, int endYear,
                         int endMonthOfYear, int endDayOfMonth) {
       // The dialog gives 0-based months, which are converted to the 1-based months used
       // everywhere else. The end date is taken as picked, with no check against the start.
       fromDay = dayOfMonth;
        fromMonth = monthOfYear + 1;     // **IMPORTANT**(Months start from 0 in Java)
        fromYear = year;
        toDay = endDayOfMonth;
        toMonth = endMonthOfYear + 1;    // Same as above
        toYear = endYear;

        // The strings are rebuilt before loadLedger, which reads them when building the request.
        fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
        toDate = toDay + "/" + toMonth + "/" + toYear;

        loadLedger();
    }

    /**
     * Loads ledger entries from the API and populates the RecyclerView.
     */
    public void loadLedger() {

        // This outer catch covers only building and sending the request. Response problems are
        // handled inside the listener.
        try {
            if (!BasePage.isNetworkAvailable(MyLedger.this)) {
                BasePage.showErrorDialog(MyLedger.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {

                if (memberAutoComplete.getText().toString().isEmpty()) {
                    // Avoid sending a leftover memberCode from an earlier selection
                    memberCode = "";
                }

                // The dialog shown here is dismissed at the end of onResponse, in onError, or by onPause.
                BasePage.showProgressDialog(MyLedger.this);  // Show loading progress dialog

                // Prepare SOAP envelope to request ledger data
                String envelope = buildSoapEnvelope("<MRREQ><REQTYPE>LEDGER</REQTYPE>" +
                        "<MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD>" +
                        "<MEMBERCODE>" + memberCode + "</MEMBERCODE>"+ "<WT>" + walletType + "</WT>" +
                        "<FDT>" + fromDate + "</FDT><TDT>" + toDate + "</TDT></MRREQ>", "GetMemberLedger");
                // The envelope names the GetMemberLedger method and carries the trimmed mobile
                // number and SMS password. It is posted with the SOAP 1.2 content type.
                ANRequest.PostRequestBuilder jsonRequest = AndroidNetworking.post(UserSession.getBaseUrl() + "Service.asmx");
                jsonRequest.setContentType( "application/soap+xml");
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                jsonRequest.addByteBody( envelope.getBytes() );
                jsonRequest.setPriority( Priority.HIGH);
                // The tag identifies this request inside AndroidNetworking, for example when
                // cancelling by tag.
                jsonRequest.setTag("GetMemberLedger");

                //*** Send POST request asynchronously (background thread)
                jsonRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(MyLedger.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Extract JSON from raw string using helper method
                        JSONObject responseObject = BasePage.extractJsonObject(response);
                        // A null result means no JSON could be found in the response. The user
                        // then sees a parsing error.
                        if (responseObject != null) {

                            try {
                                JSONObject mrResp = responseObject.getJSONObject("MRRESP");

                                // STCODE 0 means success. For any other code, STMSG holds the
                                // error text instead of rows.
                                int stcode = mrResp.getInt("STCODE");
                                if (stcode == 0) {
                                    // Success response
                                    if (ledgerItems.size() > 0) {
                                        ledgerItems.clear();  // Clear old data if any
                                    }

                                    // STMSG arrives as an array when there are several rows and as
                                    // a single object for one row, so both shapes are parsed with
                                    // the same five fields. A missing field throws and is caught
                                    // below.
                                    if (mrResp.get("STMSG") instanceof JSONArray) {
                                        JSONArray jsonArray = mrResp.getJSONArray("STMSG");
                                        // Multiple ledger items returned as array
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject ledgerEntry = jsonArray.getJSONObject(i);
                                            LedgerEntry allLedger = new LedgerEntry();
                                            // Parse each field into POJO (LedgerEntry)
                                            allLedger.setTransactionDate(ledgerEntry.getString("TRNDATE"));
                                            allLedger.setParticulars(ledgerEntry.getString("PARTICULARS"));
                                            allLedger.setCreditAmount(ledgerEntry.getString("CRAMT"));
                                            allLedger.setDebitAmount(ledgerEntry.getString("DRAMT"));
                                            allLedger.setBalance(ledgerEntry.getString("BALANCE"));
                                            ledgerItems.add(allLedger);
                                        }
                                    } else {
                                        // Single ledger item returned (not array)
                                        JSONObject ledgerEntry = mrResp.getJSONObject("STMSG");
                                        LedgerEntry allLedger = new LedgerEntry();
                                        allLedger.setTransactionDate(ledgerEntry.getString("TRNDATE"));
                                        allLedger.setParticulars(ledgerEntry.getString("PARTICULARS"));
                                        allLedger.setCreditAmount(ledgerEntry.getString("CRAMT"));
                                        allLedger.setDebitAmount(ledgerEntry.getString("DRAMT"));
                                        allLedger.setBalance(ledgerEntry.getString("BALANCE"));
                                        ledgerItems.add(allLedger);
                                    }

                                    // A fresh adapter and layout manager are set on every
                                    // successful load. An empty result switches to the no-data
                                    // view.
                                    if (ledgerItems.size() > 0) {
                                        // Bind ledger list to the RecyclerView
                                        LedgerAdapter adapter = new LedgerAdapter(ledgerItems, MyLedger.this);
                                        LinearLayoutManager llm = new LinearLayoutManager(MyLedger.this);
                                        ledgerList.setLayoutManager(llm);
                                        ledgerList.setItemAnimator(new DefaultItemAnimator());
                                        ledgerList.setAdapter(adapter);
                                        noDataText.setVisibility(View.GONE);
                                        ledgerList.setVisibility(View.VISIBLE);
                                    } else {
                                        // No data case
                                        ledgerList.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // API returned error
                                    BasePage.showErrorDialog(MyLedger.this, mrResp.getString("STMSG"), R.drawable.error);
                                    // Only this exact message (case-insensitive) clears the list
                                    // and shows the no-data view. Other errors show the dialog and
                                    // leave the previous rows visible.
                                    if (mrResp.getString("STMSG").equalsIgnoreCase("Transaction Not Found")) {
                                        //no data
                                        ledgerList.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                        if (ledgerItems.size() > 0) {
                                            ledgerItems.clear();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.dismissProgressDialog();  // Dismiss progress dialog if exception
                            }
                        } else {
                            BasePage.showErrorDialog(MyLedger.this, "Data Parsing Error", R.drawable.error);
                        }

                        // This runs after success, server errors and unparsable responses alike.
                        BasePage.dismissProgressDialog();  // Ensure dialog is dismissed at end
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();  // Print stack trace if error occurs outside
        }
    }

}
