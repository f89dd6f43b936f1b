package com.dalsavio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.adapter.MenuAdapter2;
import com.dalsavio.crash.CrashHandler;
import com.dalsavio.model.MenuItem2;

import java.util.ArrayList;

public class settingList extends BaseActivity {

    @Override
    public void onBackPressed() {

        // Back finishes this screen and starts HomePage with backpage "profile"; CLEAR_TOP removes
        // any activities above an existing HomePage in the task.
        finish();
        Intent iMain = new Intent(this, HomePage.class);
        iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iMain.putExtra("backpage", "profile");

        startActivity(iMain);
        // Must come after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    String changeSmsPinLabel;
    String changePwdLabel;
    MenuItem2 item;
    ArrayList<MenuItem2> items;
    private RecyclerView settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);

        // Install the crash handler unless it is already set.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.setting));
        ImageView btnBack = (ImageView) this.findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        changeSmsPinLabel = getResources().getString(R.string.txt_changesmspin);
        changePwdLabel = getResources().getString(R.string.txt_changepwd);

        String txt_theme = getResources().getString(R.string.changetheme);
        String txt_acinfo = getResources().getString(R.string.mydetails);

        settingsList = (RecyclerView) findViewById(R.id.settinglist);
        settingsList.setVisibility(View.VISIBLE);

        items = new ArrayList<MenuItem2>();

        // Every row uses id 0 and an empty second argument; rows show in the order they are added.
        item = new MenuItem2(0, "");
        item.setTitle(changePwdLabel);
        item.setIconName("ic_change_pwd");
        items.add(item);

        item = new MenuItem2(0, "");
        item.setTitle(changeSmsPinLabel);
        item.setIconName( "ic_addres");
        items.add(item);

        item = new MenuItem2(0, "");
        item.setTitle("Forgot Pin");
        item.setIconName( "ic_changepin");
        items.add(item);

        MenuAdapter2 aa = new MenuAdapter2(this, items);
        // A span count of 1 lays the grid out as a single column.
        settingsList.setLayoutManager(new GridLayoutManager(this, 1));

        settingsList.setItemAnimator(new DefaultItemAnimator());
        settingsList.setAdapter(aa);
    }
}
