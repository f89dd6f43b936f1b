/*
 * Refreshes the stored service list. execute posts GSL, showing the progress dialog only if the
 * constructor asked for it, and onReply builds an OperatorItem for each row from the six named
 * keys plus four fixed ones. A "0" reply clears and refills the service table; the callback gets
 * the list in every case.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.ServiceListCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.OperatorItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the services (GetServiceList) into the service table the recharge screens read. The six
 * key names given to the constructor name the reply fields of service id, name, SMS code, type
 * (group), mode and operator id; UBSERVICES, PLANSLINK, REMARKS and CUSTCARE are read as sent.
 */
public class ServiceListRequest extends SoapRequest {

    private final ServiceListCallback callback;
    private final String[] keys;
    private final boolean showProgress;

    public ServiceListRequest(Context context, ServiceListCallback callback, String serviceIdKey, String nameKey,
                              String smsCodeKey, String typeKey, String modeKey, String operatorIdKey,
                              boolean showProgress) {
        super(context);
        this.callback = callback;
        this.showProgress = showProgress;
        // onReply reads these by position, so keys[3] is stored as the service type and keys[5] as
        // the operator id.
        keys = new String[]{serviceIdKey, nameKey, smsCodeKey, typeKey, modeKey, operatorIdKey};
    }

    public void execute(String method) {
        post("service.asmx", method, RequestBuilder.build("GSL"), showProgress);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<OperatorItem> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            OperatorItem item = new OperatorItem();
            item.setServiceId(row.optString(keys[0]));
            item.setServiceName(row.optString(keys[1]));
            item.setSmsCode(row.optString(keys[2]));
            item.setServiceType(row.optString(keys[3]));
            item.setServiceMode(row.optString(keys[4]));
            item.setOperatorId(row.optString(keys[5]));
            // UBSERVICES is read as an int: optInt gives 0 when it is missing or not a number, and
            // also parses numeric text such as "1".
            item.setUbServices(row.optInt("UBSERVICES"));
            item.setPlanLink(row.optString("PLANSLINK"));
            item.setRemarks(row.optString("REMARKS"));
            item.setCustomerCare(row.optString("CUSTCARE"));
            list.add(item);
        }
        // Other statuses leave the table as it was; rows is empty then, and clearing the table
        // would leave the recharge screens with no services.
        if (ApiResponse.getStatusCode().equals("0")) {
            DatabaseHelper db = new DatabaseHelper(context);
            db.clearTable(DatabaseHelper.SERVICE_TABLE);
            db.insertServices(DatabaseHelper.SERVICE_TABLE, list);
        }
        callback.onServiceListLoaded(list);
    }
}
