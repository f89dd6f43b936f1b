/*
 * Lists the top-ups given today, each with a reverse button. onCreate binds the toolbar and back
 * arrow, then calls refresh. refresh also serves as the RefreshListener hook, so the list reloads
 * after a reversal. It checks the network, runs TopupListRequest "GetTopupList", and in the
 * callback builds a ReverseMoneyAdapter over the static TopupListRequest.topupList that the
 * request fills. Back returns to HomePage.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.callback.RefreshListener;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.TopupListRequest;
import com.dalsavio.adapter.ReverseMoneyAdapter;

/**
 * Reports tab row topuplist: the top-ups the member gave today, each with remarks and a reverse
 * button (ReverseMoneyAdapter); the list reloads after a reversal.
 */
public class TopupList extends BaseActivity implements RefreshListener {
    ListView topupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        currentNews();
        showToolbarTitle(getResources().getString(R.string.topuplist));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topupList = findViewById(R.id.list_report);
        refresh();
    }

    @Override
    public void refresh() {
        if (!BasePage.isNetworkAvailable(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            // Without network nothing is requested and the list already shown stays as it was.
            return;
        }
        new TopupListRequest(this, new ApiCallback() {
            @Override
            public void onResponse(String status) {
                // The adapter is rebuilt on every response, errors included, so after a failed
                // reload the list shows whatever topupList holds at that moment.
                topupList.setAdapter(new ReverseMoneyAdapter(TopupList.this, R.layout.topup_reverse_row, TopupListRequest.topupList));
                // The callback's own status argument decides whether the error dialog shows, and
                // the message is then read from ApiResponse.
                if (!"0".equals(status)) {
                    BasePage.showErrorDialog(TopupList.this, ApiResponse.getStatusMessage(), R.drawable.error);
                }
            }
        }).execute("GetTopupList");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        // CLEAR_TOP removes any screens above an existing HomePage in the task instead of stacking
        // another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes "report" under "backpage" for HomePage to read.
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog left by a request is dismissed when the screen leaves the
        // foreground, so it is not left over this window.
        BasePage.dismissProgressDialog();
    }
}
