/*
 * Shows a voucher report for a date range, optionally narrowed to one member and, with two
 * wallets, to one wallet. onCreate sets both ends of the range to today and wires the date range
 * picker, the wallet radio, the member autocomplete and the filter button, then makes the first
 * load. Each later change calls loadVoucherReport again: a new range, a wallet switch, a member
 * pick or a refresh from the adapter. That method reads the shared fields fromDate, toDate,
 * walletType and memberCode, posts a SOAP request, and rebuilds the list from the MRRESP reply or
 * shows the no-data text.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.norvalia.AppConfig;
import com.norvalia.BasePage;
import com.norvalia.callback.RefreshListener;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.model.MemberItem;
import com.norvalia.model.VoucherItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsavio.adapter.ItemFilterAdapter;
import com.dalsavio.adapter.VoucherAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.listener.HomeActivityHost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherReportsInput extends BaseActivity implements HomeActivityHost, DatePickerDialog.OnDateSetListener, RefreshListener {
    /**
     * Static, so the date parts are shared by every instance of this screen, though onCreate
     * resets them to today. Months are held 1-based.
     */
    private static int fromMonth;

    /**
     * Built as day/month/year with no zero padding, and sent as FDT. For example, day 5 of month 3
     * gives "5/3/" followed by the year.
     */
    String fromDate = "";
    private static int fromDay;

    /**
     * Sent as TDT, in the same format as fromDate.
     */
    String toDate = "";
    private static int toYear;
    private static int toMonth;
    private static int toDay;
    private static int fromYear;
    private RadioButton regularRadio;
    /**
     * 1 for the regular wallet and 2 for the other, sent as WT. It stays 1 when the radio group is
     * hidden.
     */
    private int walletType = 1;
    private List<MemberItem> memberList = null;
    private ItemFilterAdapter memberAdapter = null;
    private VoucherAdapter voucherAdapter = null;
    private Calendar calendar = null;
    private DatePickerDialog datePicker = null;
    private RecyclerView reportList = null;
    private TextView noDataText = null;
    private ArrayList<VoucherItem> voucherList = null;
    private RadioGroup walletGroup = null;
    private AutoCompleteTextView memberSearch = null;
    /**
     * An empty value means no member filter. loadVoucherReport clears it again whenever the search
     * box is empty.
     */
    String memberCode = "";
    String memberName = null;
    private FloatingActionButton filterButton = null;

    @Override
    public void onBackPressed() {
        // finish runs before HomePage starts, so this screen is not left in the back stack.
        finish();
        Intent intent = new Intent(this, HomePage.class);
        // FLAG_ACTIVITY_CLEAR_TOP: an existing HomePage is brought back and the
        // screens above it are closed, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.myledger);
        // Skipped when a CrashHandler is already the default, so revisiting this screen keeps the
        // existing one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        currentNews();
        showToolbarTitle(getResources().getString(R.string.txt_vouchersummary));

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoucherReportsInput.this.onBackPressed();
            }
        });
        this.reportList = (RecyclerView) findViewById(R.id.rcReportList);
        this.noDataText = (TextView) findViewById(R.id.txtNodata);
        this.filterButton = (FloatingActionButton) findViewById(R.id.fab_filter);
        this.regularRadio = (RadioButton) findViewById(R.id.rRegular);
        this.walletGroup = (RadioGroup) findViewById(R.id.wallet_group);
        this.memberSearch = (AutoCompleteTextView) findViewById(R.id.member_autocomplete);
        this.voucherList = new ArrayList<>();
        this.memberList = new ArrayList<>();
        new ArrayList<>();
        // The wallet choice is offered only with exactly two wallets. Any other count hides it and
        // forces the regular wallet.
        if (ApiResponse.getWalletCount() == 2) {
            this.walletGroup.setVisibility(View.VISIBLE);
        } else {
            this.walletGroup.setVisibility(View.GONE);
            this.walletType = 1;
        }
        Calendar calendar = Calendar.getInstance();
        this.calendar = calendar;
        // Calendar.MONTH counts from 0, hence the +1. Both ends start at today, so the first load
        // covers a single day.
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = this.calendar.get(Calendar.MONTH) + 1;
        fromDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        toYear = this.calendar.get(Calendar.YEAR);
        toMonth = this.calendar.get(Calendar.MONTH) + 1;
        toDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
        this.toDate = toDay + "/" + toMonth + "/" + toYear;
        // The picker takes 0-based months, so the 1-based fields are shifted back by one here.
        DatePickerDialog picker = DatePickerDialog.newInstance(this, fromYear, fromMonth - 1, fromDay, toYear, toMonth - 1, toDay);
        this.datePicker = picker;
        picker.setAutoHighlight(true);
        // The transition-overlap setters exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            this.datePicker.setAllowEnterTransitionOverlap(true);
            this.datePicker.setAllowReturnTransitionOverlap(true);
        }
        // A member can be picked only when currentLevel is below requiredLevel. Otherwise
        // the field is hidden, stays empty, and the report has no member filter.
        if (AppConfig.currentLevel >= AppConfig.requiredLevel) {
            this.memberSearch.setVisibility(View.GONE);
        } else {
            this.memberSearch.setVisibility(View.VISIBLE);
        }
        // Unchecked means the other button in the group was chosen, so walletType becomes 2.
        // Either way the report reloads with the new wallet.
        this.regularRadio.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                VoucherReportsInput.this.walletType = 1;
            } else {
                VoucherReportsInput.this.walletType = 2;
            }
            VoucherReportsInput.this.loadVoucherReport();
        });
        // The picker is shown under a tag so onResume can find it again after the activity is
        // recreated.
        this.filterButton.setOnClickListener(view -> {
            VoucherReportsInput.this.datePicker.show(VoucherReportsInput.this.getFragmentManager(), "Datepickerdialog");
        });
        // Hide the filter button while scrolling down, show it again when scrolling up
        this.reportList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The middle branch does nothing when scrolling down with the button already
                // hidden, or scrolling up with it visible. Only an upward scroll with a hidden
                // button shows it again.
                if (dy > 0 && VoucherReportsInput.this.filterButton.getVisibility() == View.VISIBLE) {
                    VoucherReportsInput.this.filterButton.hide();
                } else if (dy >= 0 || VoucherReportsInput.this.filterButton.getVisibility() == View.VISIBLE) {
                } else {
                    VoucherReportsInput.this.filterButton.show();
                }
            }
        });
        this.memberSearch.requestFocus();
        // When loadMembers returns null, the box gets no adapter and offers no suggestions.
        List<MemberItem> loadMembers = loadMembers(this);
        this.memberList = loadMembers;
        if (loadMembers != null) {
            this.memberAdapter = new ItemFilterAdapter(this, R.layout.listview_raw, loadMembers);
            // Suggestions start after three typed characters.
            this.memberSearch.setThreshold(3);
            this.memberSearch.setAdapter(this.memberAdapter);
        }
        this.memberSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a member stores its code for the MEMBERCODE filter, writes its name into
                // the box and reloads at once.
                if (VoucherReportsInput.this.memberAdapter.getCount() > 0) {
                    MemberItem item = VoucherReportsInput.this.memberAdapter.getItem(position);
                    VoucherReportsInput.this.memberCode = item.getMemberCode();
                    VoucherReportsInput.this.memberName = item.getMemberName();
                    item.getMemberDetail();
                    VoucherReportsInput.this.memberSearch.setText(VoucherReportsInput.this.memberName);
                    VoucherReportsInput.this.loadVoucherReport();
                }
            }
        });
        // The first load covers today, with walletType 1 and no member filter.
        loadVoucherReport();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by a pending request when the screen goes to the
        // background.
        BasePage.dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker restored by the fragment manager is found by its tag and given this activity as
        // its listener. A range picked on it then still reaches onDateSet here.
        DatePickerDialog picker = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (picker != null) {
            picker.setOnDateSetListener(this);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog picker, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // The picker reports 0-based months, and they are stored 1-based to match the text sent as
        // FDT and TDT. Example: day 5 with month index 2 becomes "5/3/" plus the year.
        fromDay = dayOfMonth;
        fromMonth = monthOfYear + 1;
        fromYear = year;
        toDay = dayOfMonthEnd;
        toMonth = monthOfYearEnd + 1;
        toYear = yearEnd;
        this.fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
        this.toDate = toDay + "/" + toMonth + "/" + toYear;
        loadVoucherReport();
    }

    /**
     * Sends the VREP request and refills the list. It can be called any number of times, because
     * each successful reply clears voucherList before adding rows, so results never pile up across
     * loads.
     */
    public void loadVoucherReport() {
        try {
            // Without a network nothing is sent and no progress dialog opens.
            if (!BasePage.isNetworkAvailable(this)) {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            // The user may clear the box after picking a member. An empty box then drops the old
            // code, so the report covers all members again.
            if (this.memberSearch.getText().toString().isEmpty()) {
                this.memberCode = "";
            }
            // Shown before the request and closed by either callback.
            BasePage.showProgressDialog(VoucherReportsInput.this);
            // Field values go into the XML as they stand: dates as day/month/year text, WT as 1 or
            // 2, and MEMBERCODE possibly empty.
            String envelope = VoucherReportsInput.this.buildSoapEnvelope("<MRREQ><REQTYPE>VREP</REQTYPE><MOBILENO>" + ApiResponse.getMobileNumber().trim() + "</MOBILENO><SMSPWD>" + ApiResponse.getSmsPassword().trim() + "</SMSPWD><MEMBERCODE>" + memberCode + "</MEMBERCODE><WT>" + walletType + "</WT><FDT>" + fromDate + "</FDT><TDT>" + toDate + "</TDT></MRREQ>", "GetVoucherReport");
            // The envelope bytes are posted raw with the SOAP content type. The tag names the
            // request inside the networking library.
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "Service.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(envelope.getBytes());
            request.setPriority(Priority.HIGH);
            request.setTag("GetVoucherReport");
            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    // The list is left untouched, so the previous report stays visible under the
                    // error dialog.
                    BasePage.showErrorDialog(VoucherReportsInput.this, getResources().getString(R.string.common_error), R.drawable.error);
                }

                @Override
                public void onResponse(String response) {
                    // A null result is reported as a parsing error, and the list is not changed.
                    JSONObject responseObject = BasePage.extractJsonObject(response);
                    if (responseObject != null) {
                        try {
                            JSONObject mrResp = responseObject.getJSONObject("MRRESP");
                            if (mrResp.getInt("STCODE") == 0) {
                                if (VoucherReportsInput.this.voucherList.size() > 0) {
                                    VoucherReportsInput.this.voucherList.clear();
                                }
                                // STMSG is an array for several vouchers and a single object for one
                                if (mrResp.get("STMSG") instanceof JSONArray) {
                                    JSONArray rows = mrResp.getJSONArray("STMSG");
                                    // Each row must carry all seven keys. getString throws on a
                                    // missing one, and the catch then ends the parse.
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject row = rows.getJSONObject(i);
                                        VoucherItem voucherItem = new VoucherItem();
                                        voucherItem.setVoucherNo(row.getString("VOUCHERNO"));
                                        voucherItem.setMemberCode(row.getString("MEMBERCODE"));
                                        voucherItem.setFirmName(row.getString("FIRMNAME"));
                                        voucherItem.setVoucherDate(row.getString("VOUCHERDATE"));
                                        voucherItem.setRefNo(row.getString("REFNO"));
                                        voucherItem.setAmount(row.getString("AMOUNT"));
                                        voucherItem.setRemarks(row.getString("REMARKS"));
                                        VoucherReportsInput.this.voucherList.add(voucherItem);
                                    }
                                } else {
                                    JSONObject row = mrResp.getJSONObject("STMSG");
                                    VoucherItem voucherItem = new VoucherItem();
                                    voucherItem.setVoucherNo(row.getString("VOUCHERNO"));
                                    voucherItem.setMemberCode(row.getString("MEMBERCODE"));
                                    voucherItem.setFirmName(row.getString("FIRMNAME"));
                                    voucherItem.setVoucherDate(row.getString("VOUCHERDATE"));
                                    voucherItem.setRefNo(row.getString("REFNO"));
                                    voucherItem.setAmount(row.getString("AMOUNT"));
                                    voucherItem.setRemarks(row.getString("REMARKS"));
                                    VoucherReportsInput.this.voucherList.add(voucherItem);
                                }
                                // A zero-length array leaves the list empty, which shows the
                                // no-data text. A new adapter and layout manager are set on every
                                // successful load.
                                if (VoucherReportsInput.this.voucherList.size() > 0) {
                                    VoucherReportsInput.this.voucherAdapter = new VoucherAdapter(VoucherReportsInput.this.voucherList, VoucherReportsInput.this, VoucherReportsInput.this);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VoucherReportsInput.this);
                                    VoucherReportsInput.this.reportList.setLayoutManager(linearLayoutManager);
                                    VoucherReportsInput.this.reportList.setItemAnimator(new DefaultItemAnimator());
                                    VoucherReportsInput.this.reportList.setAdapter(VoucherReportsInput.this.voucherAdapter);
                                    VoucherReportsInput.this.noDataText.setVisibility(View.GONE);
                                    VoucherReportsInput.this.reportList.setVisibility(View.VISIBLE);
                                } else {
                                    VoucherReportsInput.this.reportList.setVisibility(View.GONE);
                                    VoucherReportsInput.this.noDataText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The server's message is shown for any nonzero status. Only the
                                // text "Voucher Not Found", in any case, also empties the list and
                                // shows the no-data text. Other errors leave the rows on screen.
                                BasePage.showErrorDialog(VoucherReportsInput.this, mrResp.getString("STMSG"), R.drawable.error);
                                if (mrResp.getString("STMSG").equalsIgnoreCase("Voucher Not Found")) {
                                    VoucherReportsInput.this.reportList.setVisibility(View.GONE);
                                    VoucherReportsInput.this.noDataText.setVisibility(View.VISIBLE);
                                    if (VoucherReportsInput.this.voucherList.size() > 0) {
                                        VoucherReportsInput.this.voucherList.clear();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.dismissProgressDialog();
                        }
                    } else {
                        BasePage.showErrorDialog(VoucherReportsInput.this, "Data Parsing Error", R.drawable.error);
                    }
                    // Closes the progress dialog after a success, an error status, a parse failure
                    // or a null JSON result alike.
                    BasePage.dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a voucher is deleted the report is loaded again.
     */
    @Override
    public void refresh() {
        // Uses the current range, wallet and member.
        loadVoucherReport();
    }

    /**
     * Load start, progress and finish take no action here. The progress dialog is driven by
     * loadVoucherReport instead.
     */
    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadProgress(int i) {

    }

    @Override
    public void onLoadFinished() {

    }
}
