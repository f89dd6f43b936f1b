/*
 * Lists the member's own members for a top-up transfer. onCreate sets the toolbar and back arrow,
 * then fills the RecyclerView with a TopupTransferAdapter built over loadMembers, the
 * memberlist_custom_row layout and the tag "topuptransfer". Back returns to HomePage.
 */
package com.dalsavio.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavio.BaseActivity;
import com.dalsavio.HomePage;
import com.dalsavio.R;

/**
 * Started by ServiceGridAdapter (tile txt_topup) and TopupTransfer (back, and after a transfer): the
 * member's own members, from the local member table that GetMemberList fills; a tap on a row opens
 * TopupTransfer for that member.
 */
public class TopupTransferFirst extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.low_balance_mem_list);
        currentNews();
        showToolbarTitle(getResources().getString(R.string.txt_topup));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView memberList = findViewById(R.id.listTrnReport);
        // A RecyclerView shows nothing without a layout manager.
        memberList.setLayoutManager(new LinearLayoutManager(this));
        // The member list is loaded once, in onCreate; returning to this screen without recreating
        // it does not reload the list.
        memberList.setAdapter(new TopupTransferAdapter(this, loadMembers(this), R.layout.memberlist_custom_row, "topuptransfer"));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        // CLEAR_TOP removes any screens above an existing HomePage, and "home" is passed under
        // "backpage".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
