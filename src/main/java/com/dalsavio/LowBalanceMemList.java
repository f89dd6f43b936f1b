/*
 * Lists the members stored in the local low-balance table in a RecyclerView. onCreate builds the
 * list through getLowBalanceMembers and shows it with the shared member adapter in its "lowebal"
 * mode. The back arrow and the back key both return to the home page.
 */
package com.dalsavio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.MemberItem;
import com.dalsavio.adapter.TopupTransferAdapter;
import com.dalsavio.crash.CrashHandler;

import java.util.ArrayList;

public class LowBalanceMemList extends BaseActivity {

    RecyclerView memberList;


    @Override
    public void onBackPressed() {

        // CLEAR_TOP brings back an existing home page and drops the screens above it; "backpage"
        // tells the home page where the user came from.
        Intent myIntent = new Intent(LowBalanceMemList.this, HomePage.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("backpage", "home");
        startActivity(myIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.low_balance_mem_list);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof
                CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }

        currentNews();
        showToolbarTitle(getResources().getString(R.string.txt_lowbalmemlist));

        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ArrayList<MemberItem> memberListCol = new ArrayList<>();
        memberList = findViewById(R.id.listTrnReport);

        // If reading the table or building the adapter throws, the error is only printed and the
        // screen stays without a list.
        try {

            ArrayList<MemberItem> createMList = getLowBalanceMembers(this);
            TopupTransferAdapter MLAdapter = new TopupTransferAdapter(this, createMList, R.layout.memberlist_custom_row, "lowebal");
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            memberList.setLayoutManager(mLayoutManager);
            memberList.setItemAnimator(new DefaultItemAnimator());
            memberList.setAdapter(MLAdapter);
            memberList.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads every low-balance row into a MemberItem, copying each column into the matching setter.
     * An empty table or a null cursor gives an empty list, and the database helper is closed
     * before returning.
     */
    public ArrayList<MemberItem> getLowBalanceMembers(Context context) {
        ArrayList<MemberItem> mMemTemp = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(context);

        Cursor combocursor = db.getAllRows(DatabaseHelper.TABLE_LOW_BALANCE);
        if (combocursor != null) {

            // moveToFirst returns false on an empty cursor, so the do-while body runs only when
            // there is at least one row.
            if (combocursor.moveToFirst()) {
                do {
                    String mname = combocursor.getString(combocursor.getColumnIndex("MemberName"));
                    String mcode = combocursor.getString(combocursor.getColumnIndex("MemberCode"));
                    String mid = combocursor.getString(combocursor.getColumnIndex("MemberId"));
                    String mfirm = combocursor.getString(combocursor.getColumnIndex("FirmName"));
                    String mobile = combocursor.getString(combocursor.getColumnIndex("MobileNumber"));
                    String mcomm = combocursor.getString(combocursor.getColumnIndex("Commision"));
                    String mbal = combocursor.getString(combocursor.getColumnIndex("Balance"));
                    String dmrbal = combocursor.getString(combocursor.getColumnIndex("DMRBal"));
                    MemberItem MemOBJ = new MemberItem();
                    MemOBJ.setMemberName(mname);
                    MemOBJ.setMemberCode(mcode);
                    MemOBJ.setMemberId(mid);
                    MemOBJ.setFirmName(mfirm);
                    MemOBJ.setMobileNumber(mobile);
                    MemOBJ.setCommission(mcomm);
                    MemOBJ.setBalance(mbal);
                    MemOBJ.setDmrBalance(dmrbal);
                    mMemTemp.add(MemOBJ);

                } while (combocursor.moveToNext());
            }
            combocursor.close();
        } else {
            Log.d("Cursor null", "Cursor null");
        }
        db.close();
        return mMemTemp;
    }


}
