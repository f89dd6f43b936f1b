/*
 * Shows topup requests in an expandable list whose adapter wraps the shared
 * TopupRequestListTask.requestList, and reports the outcome once a request has been acted on. The
 * adapter sits in a static field so refreshList can redraw the list without an instance; it is
 * assigned in onCreate, so refreshList relies on onCreate having run first. refresh reads the
 * status left in ApiResponse: "0" shows the server message and removes the selected group on OK,
 * while any other code shows an error dialog.
 */
package com.dalsavio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norvalia.BasePage;
import com.norvalia.task.TopupRequestListTask;
import com.norvalia.model.ApiResponse;
import com.norvalia.callback.RefreshListener;
import com.dalsavio.adapter.TopupRequestAdapter;

/**
 * Screen listing topup requests in an expandable list backed by TopupRequestListTask.requestList; it
 * implements RefreshListener to react when a request has been processed.
 */
public class TopupRequestList extends BaseActivity implements RefreshListener {
    /**
     * Static so refreshList can reach it; each onCreate replaces it, so the most recently created
     * screen's adapter is the one notified.
     */
    private static TopupRequestAdapter adapter;

    public static void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, HomePage.class);
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing HomePage is reused and the
        // screens above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HomePage receives "home" under the "backpage" extra.
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topuprequestlist);
        currentNews();
        showToolbarTitle(getResources().getString(R.string.topuprequestlist));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopupRequestList.this.onBackPressed();
            }
        });
        ((ExpandableListView) findViewById(R.id.exp_list))
                .setAdapter(adapter = new TopupRequestAdapter(this, TopupRequestListTask.requestList));
    }

    @Override
    public void refresh() {
        // ApiResponse holds the status of the last call, and "0" is handled here as success.
        if (ApiResponse.getStatusCode().equals("0")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.app_name);
            alertDialogBuilder.setMessage(ApiResponse.getStatusMessage());
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Group removal happens only after the user acknowledges the message.
                    new TopupRequestAdapter().removeSelectedGroup();
                }
            });
            alertDialogBuilder.show();
            return;
        }
        BasePage.showErrorDialog(this, ApiResponse.getStatusMessage(), R.drawable.error);
    }
}
