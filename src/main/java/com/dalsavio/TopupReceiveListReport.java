/*
 * Shows a top-up receive report screen. onCreate installs the crash handler if needed, sets the
 * toolbar title, hides the outstanding section and looks up the report list view. The back arrow
 * and the system back both finish this screen and reopen TopupReceiveList.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.dalsavio.crash.CrashHandler;

public class TopupReceiveListReport extends BaseActivity {
    LinearLayout outstandinglayout;

    @Override
    public void onBackPressed() {
        finish();
        // and then go back
        Intent intent = new Intent(TopupReceiveListReport.this, TopupReceiveList.class);
        // CLEAR_TOP removes any activities above an existing TopupReceiveList in the task instead
        // of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelistreport);
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupReceiveListReport.this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.topuprcv));
        ImageView Ubackbtn = findViewById(R.id.back);
        Ubackbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onBackPressed();
                                        }
                                    }
        );
        this.outstandinglayout = findViewById(R.id.outstandinglayout);
        // The outstanding section is hidden as soon as the layout is set.
        this.outstandinglayout.setVisibility(View.GONE);
        ListView lvTopupRcvReport = findViewById(R.id.listTopupReceiveReport);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog still showing, so it does not outlive this screen.
        BasePage.dismissProgressDialog();
    }
}
