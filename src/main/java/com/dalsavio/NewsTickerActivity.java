/*
 * Shows the news messages already held in NewsListRequest's static list in a ListView under a
 * toolbar titled with the news string. No request is made here, so the screen shows whatever that
 * list holds when onCreate runs. Back, from the device or the toolbar icon, closes this screen and
 * reopens HomePage.
 */
package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvalia.request.NewsListRequest;
import com.dalsavio.adapter.StringListAdapter;
import com.dalsavio.crash.CrashHandler;

// Activity to display a list of news ticker messages
public class NewsTickerActivity extends BaseActivity {
    ListView newsListView; // ListView to display the news ticker list

    @Override
    public void onBackPressed() {
        finish();
        Intent newsTicker = new Intent(NewsTickerActivity.this, HomePage.class);
        // The "home" value differs from the "report" value sent by the report screens, so HomePage
        // can tell which screen it came back from.
        newsTicker.putExtra("backpage", "home");
        newsTicker.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newsTicker);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
          }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reportlist);

        // The check installs the crash handler only if none is set yet, so handlers from earlier
        // screens are not replaced.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                    NewsTickerActivity.this));
        }
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.news));
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Bind the ListView from layout
        newsListView = findViewById(R.id.list_report);
        // Create and set the adapter to populate the news list
        StringListAdapter lAdapter = new StringListAdapter(this, R.layout.newsticker_list_item, NewsListRequest.newsItems);
        newsListView.setAdapter(lAdapter);
    }
}
