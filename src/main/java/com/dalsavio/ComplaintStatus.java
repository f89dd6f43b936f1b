/*
 * Shows complaint status lines. onCreate fires one ComplaintStatusTask with the action
 * "GetComplaintStatus", and its callback fills the ListView with the returned strings through
 * StringListAdapter. The request is made once each time the screen is created; Back reopens
 * HomePage with backpage=support.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.callback.StringListCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.tasks.ComplaintStatusTask;
import com.dalsavio.adapter.StringListAdapter;

import java.util.ArrayList;

/**
 * Support row txt_complaint_status: loads the member's complaints and their status from the server
 * and shows them in a ListView; the server's message when there are none.
 */
public class ComplaintStatus extends BaseActivity {

    ListView complaintList;

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(ComplaintStatus.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "support");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.txt_complaint_status));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        complaintList = (ListView) findViewById(R.id.list_report);
        try {
            // Uses the static BasePage.isNetworkAvailable. When it reports no network, the list
            // stays without an adapter and only the checkinternet dialog appears.
            if (BasePage.isNetworkAvailable(ComplaintStatus.this)) {
                new ComplaintStatusTask(ComplaintStatus.this, new StringListCallback() {
                    @Override
                    public void onListLoaded(ArrayList<String> complaints) {
                        // The adapter is set before the status is examined, so whatever list the
                        // task returns is shown even when the status is not "0"; the server's
                        // message then appears on top of it.
                        complaintList.setAdapter(new StringListAdapter(ComplaintStatus.this, R.layout.newsticker_list_item, complaints));
                        if (!ApiResponse.getStatusCode().equals("0")) {
                            showErrorDialog(ComplaintStatus.this, ApiResponse.getStatusMessage(), R.drawable.error);
                        }
                    }
                }).request("GetComplaintStatus");
            } else {
                showErrorDialog(ComplaintStatus.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            // Exceptions are printed and reported to Crashlytics; the list is left as it was.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
