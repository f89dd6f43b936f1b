package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.dalsavio.crash.CrashHandler;

/**
 * Ledger report screen with a toolbar and back navigation. Back does not call finish(): this
 * screen closes only if FLAG_ACTIVITY_CLEAR_TOP finds HomePage below it in the task. Otherwise it
 * stays under the new HomePage.
 */
public class MyLedgerReport extends BaseActivity {

    /**
     * Called when the back button is pressed.
     * Navigates back to the HomePage.
     */
    @Override
    public void onBackPressed() {
        // Start the HomePage activity
        Intent intent = new Intent(MyLedgerReport.this, HomePage.class);

        // Clear the activities above HomePage in the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Put extra data indicating that we came from the 'report' page
        intent.putExtra("backpage", "report");

        // Launch the new activity
        startActivity(intent);

        // Apply custom transition animations when navigating back
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { // Called when Activity is first created
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myledger_report); // Set XML layout file "myledger_report.xml" as the UI


        // The instanceof check installs the crash handler only once per process instead of
        // replacing it on every screen.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            // Set the default uncaught exception handler if it's not already set
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                    MyLedgerReport.this));
        }

        // This will inflate and attach the custom toolbar to this activity's layout
        setupToolbar();

        // Set the toolbar title dynamically from resources
        showToolbarTitle(getResources().getString(R.string.lbl_myledger));

        // Initialize the back button from the custom toolbar
        ImageView back = findViewById(R.id.back);

        // Set click listener on the back button to handle navigation
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trigger the onBackPressed() method when back icon is clicked
                onBackPressed();
            }
        });


        ListView listLedger = findViewById(R.id.listLedger);
        // ListView (listLedger) is looked up but not populated with data
    }

    @Override
    protected void onPause() { // Called when the activity is partially hidden (user switches to another app)
        super.onPause();
        // Prevents a progress dialog from staying on screen after this activity leaves the
        // foreground.
        BasePage.dismissProgressDialog();  // Dismiss any running progress dialog if shown
    }
}
