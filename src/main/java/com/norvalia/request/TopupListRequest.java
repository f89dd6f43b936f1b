/*
 * Loads today's top-ups for the reversal list. execute posts TTL, and onReply maps fixed reply
 * keys onto TopupOrderItem rows and stores them in the static topupList. The callback gets only
 * the STCODE and reads the list from there.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.TopupOrderItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The top-ups the member gave today (GetTopupList), kept in topupList for the reversal list; the
 * callback gets the STCODE.
 */
public class TopupListRequest extends SoapRequest {

    public static ArrayList<TopupOrderItem> topupList = new ArrayList<>();

    private final ApiCallback callback;

    public TopupListRequest(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void execute(String method) {
        post("service.asmx", method, RequestBuilder.build("TTL"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<TopupOrderItem> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TopupOrderItem item = new TopupOrderItem();
            // ORDERID is read as a long, and optLong gives 0 when it is missing or not numeric;
            // the other fields stay text.
            item.setOrderId(row.optLong("ORDERID"));
            item.setOrderDate(row.optString("ORDERDATE"));
            item.setOrderAmount(row.optString("ORDERAMT"));
            item.setPaymentMode(row.optString("PAYMENTMODE"));
            item.setTopupDate(row.optString("TOPUPDATE"));
            item.setTopupAmount(row.optString("TOPUPAMT"));
            item.setFirmName(row.optString("FIRMNAME"));
            item.setWtn(row.optString("WTN"));
            item.setStatus(row.optString("STATUS"));
            list.add(item);
        }
        // Replaced on every reply, so a reply without a "0" status leaves topupList empty rather
        // than holding the earlier top-ups.
        topupList = list;
        callback.onResponse(ApiResponse.getStatusCode());
    }
}
