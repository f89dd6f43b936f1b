/*
 * Shows recent recharges in a ListView backed by the static resultList of LastRechargeRequest.
 * onCreate therefore displays whatever that list already holds, and the refresh button fetches it
 * again. A fetch with status "0" builds a fresh adapter over the same list; any other status shows
 * the server message as a toast. Back, from the back key or the toolbar arrow, returns to HomePage
 * with backpage "report".
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.adapter.TransactionAdapter;
import com.norvalia.callback.LastRechargeCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.RechargeRecord;
import com.norvalia.request.LastRechargeRequest;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;

public class LastRecharge extends BaseActivity {

    ListView rechargeList;
    TransactionAdapter rechargeAdapter;
    Button refreshButton, cancelButton;

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing HomePage in the task. The
        // "report" extra is read in HomePage's onCreate and selects the reports tab there. This
        // page then finishes with a slide-back animation.
        Intent intent = new Intent(LastRecharge.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lastrecharge_report);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.ministatement));
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getIntent().getStringExtra("returnPage");
        rechargeList = (ListView) findViewById(R.id.listLastRecharge);
        LinearLayout layout = (LinearLayout) findViewById(R.id.btnLayout);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        refreshButton = (Button) findViewById(R.id.btnReferesh);
        // Only refresh is offered; the cancel button is hidden.
        cancelButton.setVisibility(View.GONE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLastRecharge();
            }
        });
        // The first adapter wraps the static result list as it stands, which may still be empty
        // before any refresh.
        rechargeAdapter = new TransactionAdapter(LastRecharge.this, R.layout.trnreport_custom_row, LastRechargeRequest.resultList);
        rechargeList.setAdapter(rechargeAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    /**
     * With no network an error dialog is shown. Any exception while building or starting the
     * request is printed and logged to Crashlytics.
     */
    public void loadLastRecharge() {
        try {
            if (isNetworkAvailable(LastRecharge.this)) {
                LastRechargeRequest request = new LastRechargeRequest(LastRecharge.this, new LastRechargeCallback() {
                    @Override
                    public void onLastRechargeLoaded(ArrayList<RechargeRecord> arrayOfRecharge) {
                        if (ApiResponse.getStatusCode().equals("0")) {
                            rechargeAdapter = new TransactionAdapter(LastRecharge.this, R.layout.trnreport_custom_row, LastRechargeRequest.resultList);
                            rechargeList.setAdapter(rechargeAdapter);
                        } else {
                            Toast.makeText(LastRecharge.this, ApiResponse.getStatusMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");
                request.execute("GetLastRecharge");
            } else {
                showErrorDialog(LastRecharge.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
