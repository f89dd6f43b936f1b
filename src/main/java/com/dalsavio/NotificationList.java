/*
 * Shows a list of notification strings loaded from the server. onCreate sets the layout, installs
 * CrashHandler if it is not already the default handler, titles the toolbar and routes the back
 * icon to onBackPressed. If the network is up, it starts a NotificationListTask for
 * "GetNotificationsList", and the callback binds the returned strings to the ListView. Back closes
 * this screen and reopens HomePage with CLEAR_TOP and backpage set to "home".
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
import com.norvalia.tasks.NotificationListTask;
import com.dalsavio.adapter.StringListAdapter;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;

public class NotificationList extends BaseActivity {

    ListView notificationList;

    @Override
    public void onBackPressed(){
        // The screen is finished first and then HomePage is started. CLEAR_TOP brings an existing
        // HomePage forward, removing the activities above it in the task.
        finish();
        Intent intent = new Intent(NotificationList.this,HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        // The check keeps each screen from wrapping a new CrashHandler around one that is already
        // installed.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(NotificationList.this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.notification_txt));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        notificationList = (ListView) findViewById(R.id.list_report);
        try{
            // Without a network nothing is requested and no message is shown, so the list stays
            // empty.
            if (BasePage.isNetworkAvailable(NotificationList.this)) {
                new NotificationListTask(NotificationList.this, new StringListCallback() {
                    @Override
                    public void onListLoaded(ArrayList<String> notiList) {
                        // Each callback builds a fresh adapter from the delivered list, with rows
                        // laid out by newsticker_list_item.
                        StringListAdapter notificationAdapter = new StringListAdapter(NotificationList.this,R.layout.newsticker_list_item,notiList);
                        notificationList.setAdapter(notificationAdapter);
                    }
                }).request("GetNotificationsList");
            }
        }
        catch (Exception ex) {
            // Exceptions raised while starting the request are printed and sent to Crashlytics,
            // and the screen stays open.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
