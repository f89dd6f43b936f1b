/*
 * Shows the member discount ledger report screen with its toolbar title. Back returns to
 * MemberDiscLedgerReportInput, the input screen, and finishes this one; any open progress dialog
 * is closed when the screen pauses.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.dalsavio.crash.CrashHandler;

public class MemberDiscLedgerReport extends BaseActivity {

    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses an input screen already in the stack rather than stacking a new one
        // above this report.
        Intent myIntent = new Intent(MemberDiscLedgerReport.this, MemberDiscLedgerReportInput.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberledger_report);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof
                CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }

        currentNews();
        showToolbarTitle(getResources().getString(R.string.lbl_memberdiscledger));

        final ListView listmLedger = findViewById(R.id.listmLedger);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }
}
