/*
 * Loads the member's recent recharges. execute posts a GLR request with a progress dialog, and
 * onReply maps each reply row onto a RechargeRecord through the constructor's key names in their
 * fixed order. The finished list replaces the static resultList before the callback gets the same
 * list, so other screens can read it later without a new request.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.LastRechargeCallback;
import com.norvalia.model.RechargeRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's last recharges (GetLastRecharge). The ten key names given to the constructor name
 * the reply fields read: transaction no, service, customer no, amount, status, date, operator id,
 * status message, service id, service type. The list stays in resultList.
 */
public class LastRechargeRequest extends SoapRequest {

    /**
     * Shared by every instance and replaced, not appended to, on each reply; it holds whatever the
     * last finished request returned, which may be an empty list.
     */
    public static ArrayList<RechargeRecord> resultList = new ArrayList<>();

    private final LastRechargeCallback callback;
    private final String[] keys;

    public LastRechargeRequest(Context context, LastRechargeCallback callback, String trnNoKey, String serviceKey,
                               String customerKey, String amountKey, String statusKey, String dateKey,
                               String operatorIdKey, String statusMessageKey, String serviceIdKey,
                               String serviceTypeKey) {
        super(context);
        this.callback = callback;
        // This order is the contract with onReply: keys[0] is read as the transaction number,
        // keys[5] as the date and keys[9] as the service type.
        keys = new String[]{trnNoKey, serviceKey, customerKey, amountKey, statusKey, dateKey, operatorIdKey,
                statusMessageKey, serviceIdKey, serviceTypeKey};
    }

    public void execute(String method) {
        post("service.asmx", method, RequestBuilder.build("GLR"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<RechargeRecord> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            RechargeRecord record = new RechargeRecord();
            record.setTransactionNo(row.optString(keys[0]));
            record.setServiceName(row.optString(keys[1]));
            record.setCustomerNo(row.optString(keys[2]));
            record.setAmount(row.optString(keys[3]));
            record.setStatus(row.optString(keys[4]));
            record.setTransactionDate(row.optString(keys[5]));
            record.setOperatorId(row.optString(keys[6]));
            record.setStatusMessage(row.optString(keys[7]));
            record.setServiceId(row.optString(keys[8]));
            record.setServiceType(row.optString(keys[9]));
            list.add(record);
        }
        resultList = list;
        callback.onLastRechargeLoaded(list);
    }
}
