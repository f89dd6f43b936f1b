/*
 * Displays the transaction report screen with its toolbar title and a back button that returns to
 * TransactionReportInput. It installs CrashHandler as the default handler when it is not already
 * in place, and closes BasePage's progress dialog when paused.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.dalsavio.crash.CrashHandler;

public class TransactionReport extends BaseActivity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, TransactionReportInput.class);
        // FLAG_ACTIVITY_CLEAR_TOP, so the existing input screen is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        // The report screen is finished after the input screen starts, so Back does not return to
        // it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);
        // Checking the type first avoids installing a second CrashHandler on top of an existing
        // one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        currentNews();
        showToolbarTitle(getResources().getString(R.string.trnreport));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransactionReport.this.onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listTrnReport);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }
}
