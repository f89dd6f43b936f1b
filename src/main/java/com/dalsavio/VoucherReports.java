/*
 * Shows the voucher summary screen: it inflates the ledger layout, sets the toolbar title,
 * installs a CrashHandler if none is the default yet, and dismisses the progress dialog on pause.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvalia.BasePage;
import com.dalsavio.crash.CrashHandler;

public class VoucherReports extends BaseActivity{

    /**
     * The empty override replaces the inherited back handling, so neither the back key nor the
     * toolbar back image, which calls this method, closes the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          setContentView(R.layout.myledger);
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.txt_vouchersummary));
        ImageView backImage = (ImageView) findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent reportIntent = getIntent();
    }

    /**
     * Dismiss the progress dialog
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismiss the progress dialog
        BasePage.dismissProgressDialog();
    }

}
