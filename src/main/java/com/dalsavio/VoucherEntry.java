/*
 * Records a voucher against a member chosen from an autocomplete firm list. Picking a firm stores
 * its name, mobile and member id, then either asks for a wallet or takes wallet 1 and loads the
 * member's balance and outstanding through GetMemberOutstanding. Only a status of "0" there sets
 * walletSelected and shows the member panel. Submit checks the fields in a fixed order, then sends
 * member id, ref no, amount text, date text, remarks and wallet index to MemberVoucherEntry. A
 * successful reply shows a dialog whose OK clears the form and resets wallet and date state for
 * the next entry.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.OutstandingCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.FirmContact;
import com.norvalia.model.MemberOutstanding;
import com.norvalia.request.ApiRequest;
import com.norvalia.request.OutstandingRequest;
import com.dalsavio.adapter.FirmAdapter;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.listener.HomeActivityHost;

import java.util.ArrayList;
import java.util.Calendar;

public class VoucherEntry extends BaseActivity implements
        HomeActivityHost {


    /**
     * Filled by loadMembersByFilter with an empty filter in onCreate; the firm adapter is only
     * built when this is non-null.
     */
    ArrayList<FirmContact> members = null;
    FirmAdapter firmAdapter;
    AutoCompleteTextView firmInput;
    EditText refNoInput, amountInput, remarksInput;
    TextView removeVoucherView, nameView, mobileView, outstandingView, memberCodeView;
    /**
     * dateView and the date fields below are static, so every instance of this screen shares them;
     * onCreate overwrites them each time it runs.
     */
    static TextView dateView;
    Button submitButton;
    /**
     * Set together with memberId from the picked FirmContact and shown in the member panel once
     * the outstanding loads.
     */
    String memberMobile, memberName;
    LinearLayout topupLayout;
    TextView balanceLabelView, balanceView;
    String amountText = "";
    String refNo = "";
    String remarks = "";
    String dateText = "";
    String dateString;
    /**
     * Read once in onCreate; the reset after a successful submit takes its date from here, so it
     * restores the date of form setup rather than the time of the reset.
     */
    Calendar calendar;
    /**
     * Month is kept 1-based: Calendar.MONTH and the picker's monthOfYear are 0-based, so 1 is
     * added on read and subtracted again when the picker opens.
     */
    static int month;
    static int year;
    static int day;
    /**
     * The default values hold the date taken when the form was set up; on submit they go to
     * validateDateRange together with the picked day, month and year.
     */
    static int defaultMonth;
    static int defaultYear;
    static int defaultDay;
    private DatePickerDialog datePickerDialog;
    /**
     * Empty until a firm is picked from the suggestions; typing a firm name alone does not set it,
     * and submit rejects an empty id.
     */
    String memberId = "";
    int amount;
    /**
     * True only after GetMemberOutstanding answers with status "0" for the current pick; submit
     * refuses to send while it is false.
     */
    boolean walletSelected = false;

    @Override
    public void onWalletSelected(int walletIndex) {
        // The outstanding is loaded for the shared selectedWalletIndex field, and any exception
        // from the request is printed and swallowed.
        try {
            loadMemberOutstanding(this, selectedWalletIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataUnchanged() {
    }


    private void loadMemberOutstanding(Context ctx, int walletIndex) {
        // With no network an error dialog is shown and no request is made, so walletSelected stays
        // false.
        if (!BasePage.isNetworkAvailable(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }

        OutstandingRequest lm = new OutstandingRequest(this,new OutstandingCallback() {
            @Override
            public void onOutstandingLoaded(ArrayList<MemberOutstanding> resultArray) {
                String tmpRes = ApiResponse.getStatusCode();
                // The status is read from ApiResponse, not from resultArray; any status other than
                // "0" shows its message and leaves walletSelected as it was.
                if (tmpRes.equals("0")) {
                    walletSelected = true;

                    int selectedWalletIndex = BaseActivity.selectedWalletIndex;

                    // Index 2 labels the balance as DMR Bal; any other index uses the plain
                    // balance string.
                    if(selectedWalletIndex==2){
                        balanceLabelView.setText("DMR Bal");
                    }else {
                        balanceLabelView.setText(R.string.balance);
                    }

                    nameView.setText(memberName);
                    mobileView.setText(memberMobile);
                    // Only the first entry of the result fills the balance and outstanding fields.
                    balanceView.setText(resultArray.get(0).getBalance());
                    memberCodeView.setText(memberId);
                    outstandingView.setText(resultArray.get(0).getOutstanding());
                    // The member panel, hidden in onCreate, becomes visible only on this success
                    // path.
                    topupLayout.setVisibility(View.VISIBLE);

                } else {
                    BasePage.showErrorDialog(VoucherEntry.this, ApiResponse.getStatusMessage(), R.drawable.error);
                }
            }
        },memberId, walletIndex, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING");
        lm.callService("GetMemberOutstanding");
    }

    @Override
    public void onBackPressed() {

        // Back always returns to HomePage with backpage set to home, reusing it through CLEAR_TOP,
        // and finishes this screen.
        Intent i = new Intent(this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucherentry);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.txt_voucher));
        ImageView backImage = (ImageView) findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each new screen starts on wallet 1, the same value used when the member has a number of
        // wallets other than two.
        selectedWalletIndex = 1;
        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        refNoInput = (EditText) findViewById(R.id.refno);
        amountInput = (EditText) findViewById(R.id.voucher_amount);
        remarksInput = (EditText) findViewById(R.id.voucher_remarks);
        dateView = (TextView) findViewById(R.id.setVoucherdate);
        submitButton = (Button) findViewById(R.id.voucher_button);
        removeVoucherView = (TextView) findViewById(R.id.removeVoucher);
        balanceLabelView = (TextView) findViewById(R.id.txt_bal);
        topupLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        topupLayout.setVisibility(View.GONE);
        nameView=(TextView)findViewById(R.id.topup_name);
        outstandingView=(TextView)findViewById(R.id.topup_outstanding);
        mobileView=(TextView)findViewById(R.id.topup_mob);
        balanceView=(TextView)findViewById(R.id.topup_bal1);
        memberCodeView = (TextView) findViewById(R.id.topup_mcode);

        firmInput.requestFocus();
        members = new ArrayList<>();
        calendar = Calendar.getInstance();
        // Today's date fills both the working and the default date fields, so an untouched date
        // reaches validateDateRange equal to its defaults.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        defaultYear = year;
        defaultMonth = month;
        defaultDay = day;
        // Day 5 with Calendar.MONTH 2 gives month 3 and the text 5/3/ followed by the four-digit
        // year, with no zero padding.
        dateString = defaultDay + "/" + defaultMonth + "/" + defaultYear;

        dateView.setText(dateString);


        members = loadMembersByFilter(this, "");
            if (members != null) {
                //intialise adapter
                firmAdapter = new FirmAdapter(this,
                        R.layout.autocompletetextview_layout, members);

                // Suggestions appear once three characters are typed.
                firmInput.setThreshold(3);
                firmInput.setAdapter(firmAdapter);//firm holder adapter set
            }

        removeVoucherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VoucherEntry.this, VoucherReportsInput.class);
                // VoucherReportsInput receives activity_name VoucherEntry; no finish call follows,
                // so this screen stays beneath it.
                i.putExtra("activity_name","VoucherEntry");
                startActivity(i);
            }
        });

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Clicks are ignored while the adapter holds no items.
                if (firmAdapter.getCount() > 0) {
                    hideKeyboard(VoucherEntry.this);
                    FirmContact firm = firmAdapter.getItem(position);

                    memberName = firm.getName();
                    memberMobile = firm.getMobile();
                    memberId = firm.getMemberId();
                    // A new pick is unverified until its outstanding loads with a "0" status.
                    walletSelected = false;
                    try {
                        // With exactly two wallets the user picks one through showWalletSelection;
                        // any other count takes wallet 1 and loads the outstanding immediately.
                        int walletCount = ApiResponse.getWalletCount();
                        if(walletCount==2){
                            CharSequence walletNames[] = new CharSequence[]{"Regular Wallet", "DMR Wallet"};
                            showWalletSelection(VoucherEntry.this,walletNames);
                        }else {
                            selectedWalletIndex = 1;
                            onWalletSelected(selectedWalletIndex);
                        }
                    } catch (Exception e) {
                        // An exception here leaves walletSelected false, because it was cleared
                        // before the try, so submit keeps asking for a wallet.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
                    }


                }
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(VoucherEntry.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Picker values arrive with a 0-based month, so month index 0
                                // becomes month 1 here.
                                day = dayOfMonth;
                                month = monthOfYear + 1;
                                VoucherEntry.year = year;
                                // The picked date text ends with a space, unlike the text set in
                                // onCreate, and is sent that way as dateText.
                                dateView.setText(new StringBuilder().append(day)
                                        .append("/").append(month).append("/").append(VoucherEntry.year)
                                        .append(" "));
                            }
                        }, year, month - 1, day);
                datePickerDialog.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                amountText = amountInput.getText().toString();
                // Empty text leaves amount at its previous value; the empty-amount check below
                // rejects that case before amount is used. Text that is no whole number in int
                // range counts as 0, which the amount check rejects.
                if (amountText.length() != 0) {
                    try {
                        amount = Integer.parseInt(amountText);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                // dateText is the shown text: the setup string until a date is picked, then the
                // picked date with its trailing space.
                dateText = dateView.getText().toString();
                refNo = refNoInput.getText().toString();
                remarks = remarksInput.getText().toString();

                // Checks run in this order and stop at the first failure, which shows an error
                // dialog and focuses the matching field.
                if (firmInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            getResources().getString(R.string.plsenterfirm),
                            R.drawable.error);

                    firmInput.requestFocus();
                } else if (refNo.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            "Please Enter Ref No",
                            R.drawable.error);

                    refNoInput.requestFocus();
                } else if (amountText.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            getResources().getString(R.string.plsenteramnt),
                            R.drawable.error);

                    amountInput.requestFocus();
                } else if (dateText.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            getResources().getString(R.string.plsenterdate),
                            R.drawable.error);
                    dateView.requestFocus();
                } else if (remarks.length() == 0) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            "Please Enter Remarks",
                            R.drawable.error);
                    remarksInput.requestFocus();
                } else if (amount<=0) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            getResources().getString(R.string.plsentercrectamnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                } else if (memberId.isEmpty() || memberId==null) {
                    BasePage.showErrorDialog(VoucherEntry.this,
                            "Firm name is not Valid",
                            R.drawable.error);
                    firmInput.requestFocus();
                } else {
                    try {
                        // A firm that was typed or changed without a successful outstanding load
                        // is refused here.
                        if (walletSelected == false) {
                            BasePage.showErrorDialog(VoucherEntry.this,
                                    getResources().getString(R.string.selectWallet),
                                    R.drawable.error);
                        } else {
                            // The date range is only validated when the network is available,
                            // comparing the picked day, month and year with the defaults from form
                            // setup.
                            if (!BasePage.isNetworkAvailable(VoucherEntry.this)) {
                                BasePage.showErrorDialog(VoucherEntry.this,
                                        getResources().getString(R.string.checkinternet),
                                        R.drawable.error);
                            } else    if (validateDateRange(VoucherEntry.this, month, year, day, defaultMonth, defaultYear, defaultDay, "validatebothFromToDate")) {

                                // The request sends amountText rather than the parsed amount, so
                                // text such as 0100 passes the check as 100 but goes out as 0100.
                                new ApiRequest(VoucherEntry.this, new ApiCallback() {

                                    @Override
                                    public void onResponse(String result) {

                                        String tmpRes = ApiResponse.getStatusCode();
                                        // Status "0" means success; any other status shows the
                                        // server's message and leaves the form as it was, ready
                                        // for another try.
                                        if (tmpRes.equals("0")) {
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VoucherEntry.this);
                                            dialogBuilder.setTitle(R.string.app_name);
                                            dialogBuilder.setMessage(ApiResponse.getStatusMessage());
                                            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK clears every field, hides the member panel and
                                                    // puts wallet and date state back to their starting
                                                    // values.
                                                    ApiResponse.setStoredValue("");
                                                    // The member goes with the cleared firm name, so
                                                    // the next voucher needs a new pick.
                                                    memberId = "";
                                                    walletSelected = false;
                                                    firmInput.setText("");
                                                    // With the date text cleared, the next submit stops
                                                    // at the date check until a date is picked again.
                                                    dateView.setText("");
                                                    amountInput.setText("");
                                                    remarksInput.setText("");
                                                    refNoInput.setText("");
                                                    topupLayout.setVisibility(View.GONE);
                                                    BaseActivity.selectedWalletIndex = 1;
                                                    year = calendar.get(Calendar.YEAR);
                                                    month = calendar.get(Calendar.MONTH) + 1;
                                                    day = calendar.get(Calendar.DAY_OF_MONTH);
                                                    defaultYear = year;
                                                    defaultMonth = month;
                                                    defaultDay = day;
                                                    firmInput.requestFocus();
                                                }
                                            });
                                            dialogBuilder.show();
                                            // After success the wallet goes back to 1; a failure
                                            // keeps the chosen wallet for a retry. It is sent below
                                            // as the text "1" or "2".
                                            selectedWalletIndex = 1;
                                        } else {
                                            BasePage.showErrorDialog(VoucherEntry.this, ApiResponse.getStatusMessage(), R.drawable.error);

                                        }
                                    }

                                }, memberId,
                                        refNo,
                                        amountText,
                                        dateText,
                                        remarks,
                                        ""+selectedWalletIndex,
                                        "",
                                        "")
                                        .execute("MemberVoucherEntry");
                            }
                        }
                    } catch (Exception e) {
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(VoucherEntry.this));
                    }
                }
            }
        });

    }

    /**
     * Dismiss the progress dialog
     */
    @Override
    protected void onPause() {
        // Runs on every pause, including when VoucherReportsInput opens over this screen, so the
        // progress dialog is dismissed whenever this screen leaves the foreground.
        super.onPause();
        // Dismiss the progress dialog
        BasePage.dismissProgressDialog();
    }

}
