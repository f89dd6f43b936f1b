/*
 * Fetches the top-up requests and turns each reply row into one item and a one-item group. It
 * publishes the groups through the static requestList before handing the items to the callback.
 * onReply reads the constructor's keys array by position, so the order the names are passed in
 * decides which setter gets which field.
 */
package com.norvalia.task;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.TopupRequestCallback;
import com.norvalia.model.TopupRequestGroup;
import com.norvalia.model.TopupRequestItem;
import com.norvalia.request.SoapRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The top-up requests members sent to the logged-in member (GetTopupRequestList), one group (its
 * firm and amount) per request in requestList, since an accepted or rejected request's group is
 * removed. The twelve key names given to the constructor name the reply fields of firm,
 * order id, order amount, member code, top-up amount, bank, payment mode, discount % and Rs, date,
 * wallet and wallet name; REFNO and RCPT are read as sent.
 */
public class TopupRequestListTask extends SoapRequest {

    /**
     * Shared by all instances and replaced whole on every reply, so a reference taken earlier
     * still points at the previous list.
     */
    public static ArrayList<TopupRequestGroup> requestList = new ArrayList<>();

    private final TopupRequestCallback callback;
    private final String[] keys;

    public TopupRequestListTask(Context context, TopupRequestCallback callback, String... keys) {
        super(context);
        this.callback = callback;
        this.keys = keys;
    }

    public void startRequest(String method) {
        post("service.asmx", method, RequestBuilder.build("GTRL"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        // items and groups grow in step, so items.get(i) is the only entry of groups.get(i); three
        // rows give three items and three groups.
        ArrayList<TopupRequestItem> items = new ArrayList<>();
        ArrayList<TopupRequestGroup> groups = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TopupRequestItem item = new TopupRequestItem();
            // keys must hold at least twelve names, or reading index 11 throws. optString returns
            // an empty string for any field missing from a row.
            item.setOrderId(row.optString(keys[1]));
            item.setAmount(row.optString(keys[2]));
            item.setMemberCode(row.optString(keys[3]));
            item.setTopup(row.optString(keys[4]));
            item.setBankValue(row.optString(keys[5]));
            item.setPaymentMode(row.optString(keys[6]));
            item.setDiscountPercent(row.optString(keys[7]));
            item.setDiscountRs(row.optString(keys[8]));
            item.setDate(row.optString(keys[9]));
            item.setTopupParam(row.optString(keys[10]));
            item.setWallet(row.optString(keys[11]));
            item.setRefNo(row.optString("REFNO"));
            // optInt gives 0 when RCPT is absent or not a number.
            item.setReceiptStatus(row.optInt("RCPT"));
            items.add(item);
            TopupRequestGroup group = new TopupRequestGroup();
            group.setFirmName(row.optString(keys[0]));
            group.setAmount(item.getAmount());
            group.getRequestList().add(item);
            groups.add(group);
        }
        // Assigned before the callback so the callback already sees the new groups; an empty reply
        // leaves requestList empty.
        requestList = groups;
        callback.onResult(items);
    }
}
