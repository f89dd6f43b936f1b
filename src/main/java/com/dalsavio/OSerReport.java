/*
 * Opens the utility service report screen: it sets the transactionreport layout, installs
 * CrashHandler unless one is already the default, titles the toolbar and routes the back icon to
 * onBackPressed. It looks up the report list view but loads no rows into it.
 */
package com.dalsavio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsavio.crash.CrashHandler;

public class OSerReport extends BaseActivity {
    @Override
    public void onBackPressed(){
        // Back only finishes, which returns to whatever activity lies beneath, and plays the
        // slide-out animation.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(OSerReport.this));
        }

        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.utility_service_report));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        ListView listTrnReport = (ListView) findViewById(R.id.listTrnReport);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
