package com.dalsavio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.callback.OutstandingCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.OutstandingRequest;
import com.dalsavio.adapter.MemberLedgerAdapter;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;

import common.util.logging.ErrorLogger;

/**
 * Shows outstanding amounts per member for the Regular or DMR wallet. When the screen opens it
 * shows only what OutstandingRequest already holds in its static fields. A new request starts only
 * when a wallet radio button becomes checked.
 */
public class MemberOutstanding extends BaseActivity {
    ListView outstandingList;
    TextView totalText;
    RadioButton regularRadio, dmrRadio;

    /**
     * Loads member outstanding data for the selected wallet type (Regular or DMR)
     * and refreshes the list and total display.
     *
     * @param context    Current Activity context
     * @param walletType Wallet type: 1 for Regular, 2 for DMR
     */
    private void loadOutstanding(Context context, int walletType) {
        // Without a network, an error dialog is shown and the current list and total stay as they
        // were.
        if (BasePage.isNetworkAvailable(context)) {
            // The callback ignores its list argument. The total and rows are read back from
            // OutstandingRequest's static fields, which the request fills before onOutstandingLoaded.
            new OutstandingRequest(context, new OutstandingCallback() {
                @Override
                public void onOutstandingLoaded(ArrayList<com.norvalia.model.MemberOutstanding> list) {
                    // Dismiss progress
                    BasePage.dismissProgressDialog();

                    // The status code is compared as the string "0". Any other value shows the
                    // server's status message and leaves the old rows on screen.
                    if (ApiResponse.getStatusCode().equals("0")) {
                        // If building the adapter fails, the error is logged and the previously
                        // bound list stays visible.
                        try {
                            // Set total outstanding text
                            totalText.setText(OutstandingRequest.totalOutstanding);

                            // Bind list of outstanding items
                            MemberLedgerAdapter adapter = new MemberLedgerAdapter(
                                    MemberOutstanding.this,
                                    R.layout.moutstanding_custom_layout,
                                    OutstandingRequest.outstandingItems
                            );
                            outstandingList.setAdapter(adapter);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ErrorLogger.logException(ex); // Log error
                        }

                    } else {
                        // Show error dialog from response
                        BasePage.showErrorDialog(context, ApiResponse.getStatusMessage(), R.drawable.error);
                    }
                }

            }, "",
            walletType,
            "MEMBERID","MEMBERCODE","FIRMNAME","REFILL","RECEIVED","DEBIT","OUTSTANDING")
            .callService("GetMemberOutstanding"); // Execute API call
        } else {
            // Show no-network dialog
            BasePage.showErrorDialog(context, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Handles back button press.
     * Navigates back to HomePage and sets the 'backpage' extra to "report".
     */
    @Override
    public void onBackPressed() {
        // Close current Activity
        finish();

        // Start HomePage and clear history above it
        Intent intent = new Intent(this, HomePage.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomePage in the task and closes
        // everything above it. The "backpage" extra tells HomePage that this came from a report
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        // This must run right after startActivity so the slide animation applies to this
        // transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Activity created.
     * Initializes views, sets up radio buttons and listeners, and binds the current outstanding data.
     *
     * @param savedInstanceState Rebuilt state from saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this activity
        setContentView(R.layout.memberoutstanding);

        // Initialize crash handler if not already set
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            // The instanceof check installs the crash handler only once per process, so opening
            // more screens does not replace an existing CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        // Initialize base layout/common toolbar
        setupToolbar();
        // Set the toolbar title
        showToolbarTitle(getResources().getString(R.string.moutstanding));

        // Setup back button to call onBackPressed()
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initialize RadioButtons
        regularRadio = findViewById(R.id.rd_raguler);
        dmrRadio = findViewById(R.id.rd_dmr);

        // When Regular is selected, load regular outstanding
        regularRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This callback also fires when the button is unchecked. Only the newly checked
                // button triggers a load, so unchecking never starts a request.
                if (isChecked) {
                    // 1 selects the Regular wallet and 2 selects DMR. The same codes are used
                    // below.
                    loadOutstanding(MemberOutstanding.this, 1);
                }
            }
        });

        // When DMR is selected, load DMR outstanding
        dmrRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loadOutstanding(MemberOutstanding.this, 2);
                }
            }
        });

        // Initialize total outstanding text view and set initial value
        totalText = findViewById(R.id.txt_ttloutstanding);
        // onCreate makes no request of its own, so the total shown here is whatever the last
        // request left in the static field.
        totalText.setText(OutstandingRequest.totalOutstanding);

        // Initialize ListView for outstanding items
        outstandingList = findViewById(R.id.listMoutstanding);

        // The adapter is bound to the shared static list. Until a wallet is chosen, it shows rows
        // from an earlier load.
        try {
            // Create and assign adapter with static data
            MemberLedgerAdapter ledgerAdapter = new MemberLedgerAdapter(
                    MemberOutstanding.this,
                    R.layout.moutstanding_custom_layout,
                    OutstandingRequest.outstandingItems
            );
            outstandingList.setAdapter(ledgerAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.logException(ex); // Log adapter error
        }
    }

    /**
     * Called when the activity is paused.
     * Ensures progress dialogs are dismissed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog from a request still in flight, so it does not remain on
        // screen after this activity leaves the foreground.
        BasePage.dismissProgressDialog();
    }
}
