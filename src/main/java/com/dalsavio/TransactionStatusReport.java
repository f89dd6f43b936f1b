/*
 * Shows the transaction status report screen, with a toolbar title, a back image and a menu whose
 * items depend on the user's access level. Leaving returns to TransactionStatus, reusing it from
 * the task stack, and the progress dialog is dismissed whenever the screen pauses.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvalia.AppConfig;
import com.norvalia.BasePage;
import com.dalsavio.crash.CrashHandler;

public class TransactionStatusReport extends BaseActivity {

    @Override
    public void onBackPressed() {
        Intent in;
        in = new Intent(TransactionStatusReport.this, TransactionStatus.class);
        // CLEAR_TOP brings an existing TransactionStatus to the top and drops activities above it
        // instead of stacking another copy; finish then removes this screen too.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          setContentView(R.layout.transactionreport);
        // The handler is only installed when the current default is not already a CrashHandler, so
        // repeated launches keep a single handler.
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.trnstatus));
        ImageView backImage = (ImageView) findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        ListView rptListView = (ListView) findViewById(R.id.listTrnReport);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if (AppConfig.currentLevel < AppConfig.requiredLevel ) {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_recharge_status:
                checkLastRecharge(this);
                break;
            case R.id.action_signout:
                logout(this);
                break;
        }

        // True is returned for every item, including ids neither case handles, so the selection is
        // always reported as consumed.
        return true;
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
