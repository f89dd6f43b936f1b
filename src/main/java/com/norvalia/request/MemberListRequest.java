/*
 * Refreshes the locally stored members. execute posts a GML request, and onReply builds a
 * MemberItem for each reply row, copying those below GlobalVariables.primaryLimit into a second
 * list. Only a reply with STCODE "0" replaces the member and low-balance tables; the callback gets
 * the full list either way.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.GlobalVariables;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.MemberListCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.MemberItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the member's own members (GetMemberList) into the member table, and those whose balance
 * is below the member's primary limit into the low-balance table. The eight key names given to
 * the constructor name the reply fields of firm, name, mobile, commission, balance, member id,
 * member code and DMR balance.
 */
public class MemberListRequest extends SoapRequest {

    private final MemberListCallback callback;
    private final String[] keys;

    public MemberListRequest(Context context, MemberListCallback callback, String firmKey, String nameKey,
                             String mobileKey, String commissionKey, String balanceKey, String memberIdKey,
                             String memberCodeKey, String dmrBalanceKey) {
        super(context);
        this.callback = callback;
        keys = new String[]{firmKey, nameKey, mobileKey, commissionKey, balanceKey, memberIdKey, memberCodeKey,
                dmrBalanceKey};
    }

    public void execute(String method) {
        post("service.asmx", method, RequestBuilder.build("GML"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<MemberItem> list = new ArrayList<>();
        ArrayList<MemberItem> lowBalance = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            MemberItem member = new MemberItem();
            member.setFirmName(row.optString(keys[0]));
            member.setMemberName(row.optString(keys[1]));
            member.setMobileNumber(row.optString(keys[2]));
            member.setCommission(row.optString(keys[3]));
            member.setBalance(row.optString(keys[4]));
            member.setMemberId(row.optString(keys[5]));
            member.setMemberCode(row.optString(keys[6]));
            member.setDmrBalance(row.optString(keys[7]));
            list.add(member);
            // optDouble falls back to 0 when the balance is missing or not a number, so such a
            // member counts as low whenever the limit is above 0. With a limit of 500, a balance
            // of "499.50" goes into the low-balance list and "500" does not.
            if (row.optDouble(keys[4], 0) < GlobalVariables.primaryLimit) {
                lowBalance.add(member);
            }
        }
        // On any other status rows is empty, so skipping the write keeps the tables' previous rows
        // instead of wiping them; the callback below then gets an empty list.
        if (ApiResponse.getStatusCode().equals("0")) {
            DatabaseHelper db = new DatabaseHelper(context);
            // Each table is cleared before its insert so members no longer in the reply do not
            // linger.
            db.clearTable(DatabaseHelper.MEMBER_TABLE);
            db.insertMembers(DatabaseHelper.MEMBER_TABLE, list);
            db.clearTable(DatabaseHelper.TABLE_LOW_BALANCE);
            db.insertMembers(DatabaseHelper.TABLE_LOW_BALANCE, lowBalance);
        }
        callback.onMemberListLoaded(list);
    }
}
