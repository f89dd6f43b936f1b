/*
 * Shows the SMS request formats that can be used from the login screen. onCreate sets the layout,
 * toolbar title and back arrow, then asks SmsFormatListTask for "GetSMSLoginList" only when the
 * network is available, and fills the ListView from the strings its callback returns. Without
 * network it shows the internet error instead and leaves the list empty. Back, from the arrow or
 * the system key, starts LoginActivity again rather than returning to an entry below on the stack.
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
import com.norvalia.tasks.SmsFormatListTask;
import com.dalsavio.adapter.StringListAdapter;

import java.util.ArrayList;

/**
 * The login screen's SMS button: the number to send SMS requests to and each service's SMS format,
 * for working without the app's login. Back returns to the login screen, which closed itself.
 */
public class SMSActivityList extends BaseActivity {

    ListView formatList;

    @Override
    public void onBackPressed() {
        // The login screen finished itself when this one opened, so back has to start a fresh
        // LoginActivity, and finishing first keeps this screen off the stack.
        finish();
        startActivity(new Intent(SMSActivityList.this, LoginActivity.class));
        // The left-in, right-out slide is the reverse of the forward transition the menus use.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.smsformats));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        formatList = (ListView) findViewById(R.id.list_report);
        try {
            if (BasePage.isNetworkAvailable(SMSActivityList.this)) {
                new SmsFormatListTask(SMSActivityList.this, new StringListCallback() {
                    @Override
                    public void onListLoaded(ArrayList<String> formats) {
                        // The adapter is set before the status check, so whatever strings arrived
                        // are shown even when the server reports an error. A status code other
                        // than "0" then adds the server's message on top of the list.
                        formatList.setAdapter(new StringListAdapter(SMSActivityList.this, R.layout.newsticker_list_item, formats));
                        if (!ApiResponse.getStatusCode().equals("0")) {
                            showErrorDialog(SMSActivityList.this, ApiResponse.getStatusMessage(), R.drawable.error);
                        }
                    }
                }).request("GetSMSLoginList");
            } else {
                showErrorDialog(SMSActivityList.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            // An exception while setting up the request is printed and sent to Crashlytics instead
            // of ending the screen, and the list stays empty.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
