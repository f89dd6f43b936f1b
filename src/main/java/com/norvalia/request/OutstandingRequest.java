/*
 * Loads outstanding balances per member for one wallet. callService posts GMO with the member code
 * and wallet number, and onReply maps each row onto a MemberOutstanding through the constructor's
 * key names in fixed order. The rows replace the static outstandingItems and the reply's TOTALOS
 * replaces totalOutstanding before the callback gets the rows.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.OutstandingCallback;
import com.norvalia.model.MemberOutstanding;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A member's (or, with an empty member code, all members') outstanding in a wallet
 * (GetMemberOutstanding). The seven key names given to the constructor name the reply fields of
 * member id, member code, firm, refill, received, debit and outstanding; BALANCE is read as sent.
 * The rows stay in outstandingItems and the total in totalOutstanding.
 */
public class OutstandingRequest extends SoapRequest {

    public static ArrayList<MemberOutstanding> outstandingItems = new ArrayList<>();
    /**
     * Empty until a reply arrives and overwritten on every reply, so a reply without TOTALOS sets
     * it to empty text through optString.
     */
    public static String totalOutstanding = "";

    private final OutstandingCallback callback;
    private final String memberCode;
    private final int wallet;
    private final String[] keys;

    public OutstandingRequest(Context context, OutstandingCallback callback, String memberCode, int wallet,
                              String memberIdKey, String memberCodeKey, String firmKey, String refillKey,
                              String receivedKey, String debitKey, String outstandingKey) {
        super(context);
        this.callback = callback;
        this.memberCode = memberCode;
        this.wallet = wallet;
        keys = new String[]{memberIdKey, memberCodeKey, firmKey, refillKey, receivedKey, debitKey, outstandingKey};
    }

    public void callService(String method) {
        // The wallet goes as the int passed, and an empty memberCode asks for all members.
        post("service.asmx", method, RequestBuilder.build("GMO", "MEMBERCODE", memberCode, "WT", wallet), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<MemberOutstanding> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            MemberOutstanding item = new MemberOutstanding();
            item.setMemberId(row.optString(keys[0]));
            item.setMemberCode(row.optString(keys[1]));
            item.setFirmName(row.optString(keys[2]));
            item.setRefill(row.optString(keys[3]));
            item.setReceived(row.optString(keys[4]));
            item.setDebit(row.optString(keys[5]));
            item.setOutstanding(row.optString(keys[6]));
            item.setBalance(row.optString("BALANCE"));
            list.add(item);
        }
        outstandingItems = list;
        // TOTALOS is read from the MRRESP object itself, not from a row, and is stored even when
        // STCODE is not "0" and the list is empty.
        totalOutstanding = mrresp.optString("TOTALOS");
        callback.onOutstandingLoaded(list);
    }
}
