/*
 * Looks up transactions by either a transaction number or a customer mobile number, and exactly
 * one of the two fields must be filled. A valid search starts a TransactionStatusRequest with the
 * input, the JSON field names to read and the operation name. Its listener shows the returned
 * records in a RecyclerView. Success is judged by the status code stored in ApiResponse, and the
 * rows shown come from TransactionStatusRequest.records rather than from the listener's argument.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.request.TransactionStatusRequest;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.TransactionRecord;
import com.norvalia.listener.TransactionResultListener;
import com.dalsavio.adapter.TransactionListAdapter;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;

public class TransactionStatus extends BaseActivity {
    EditText trnNoInput, custMobileInput;
    Button searchButton;
    RecyclerView resultList;

    
    /**
     * Returns to HomePage with FLAG_ACTIVITY_CLEAR_TOP and backpage=report, plays a slide
     * animation, and finishes this activity so it leaves the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionstatus);
        // The handler is set only when a CrashHandler is not already the default.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.trnstatus));
        final ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        trnNoInput = (EditText)findViewById(R.id.trnno);
        custMobileInput = (EditText)findViewById(R.id.trn_custMob);
        searchButton = (Button)findViewById(R.id.btn_trnstatus);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String trnno = trnNoInput.getText().toString();
                String mobno = custMobileInput.getText().toString();
                // Exactly one field must be filled. Both filled shows plsenterone, neither filled
                // shows plsenteranyone, and only the remaining case sends a request.
                if((trnno.length() > 0)&&(mobno.length() > 0))
                {
                    BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.plsenterone), R.drawable.error);
                }
                else if((trnno.length() == 0)&&(mobno.length() == 0))
                {
                    BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.plsenteranyone), R.drawable.error);
                }
                else
                {
                    try {
                        // No request is started without a network connection.
                        if(!BasePage.isNetworkAvailable(TransactionStatus.this)) {
                            BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                            return;
                        }
                        // Fetch the transaction status

                        new TransactionStatusRequest(TransactionStatus.this, new TransactionResultListener() {
                            @Override
                            public void onResult(ArrayList<TransactionRecord> records) {
                                // Success is read from the status code stored in ApiResponse, not
                                // from the records argument. On "0" the inputs are cleared and the
                                // keyboard hidden.
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    trnNoInput.setText("");
                                    custMobileInput.setText("");
                                    // The list view is looked up on each success, because the
                                    // field is not set in onCreate().
                                    resultList = (RecyclerView) findViewById(R.id.listTrnReport);
                                    hideKeyboard(TransactionStatus.this);
                                    // The adapter is built on the static
                                    // TransactionStatusRequest.records list; the records parameter
                                    // is not passed to it.
                                    TransactionListAdapter adapter = new TransactionListAdapter(TransactionStatus.this,
                                            TransactionStatusRequest.records, R.layout.trnreport_custom_row);
                                    LinearLayoutManager lnr = new LinearLayoutManager(TransactionStatus.this);
                                    resultList.setLayoutManager(lnr);
                                    resultList.setItemAnimator(new DefaultItemAnimator());
                                    resultList.setAdapter(adapter);
                                } else {
                                    BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.trnnotfound), R.drawable.error);
                                }
                            }
                        }, trnNoInput.getText().toString(), custMobileInput.getText().toString(),
                                "TRNNO", "TRNDATE", "CUSTOMERMOBILE", "AMOUNT",
                                "STATUSTEXT", "SERVICENAME", "SERVICEID",
                                "SERVICETYPE", "OPRID").execute("GetTransactionStatus");
                    }
                    catch (Exception e)
                    {
                        // Failures while starting the request are logged locally and reported to
                        // Crashlytics; no dialog is shown.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a progress dialog still open when the screen leaves the foreground.
        BasePage.dismissProgressDialog();
    }
}
