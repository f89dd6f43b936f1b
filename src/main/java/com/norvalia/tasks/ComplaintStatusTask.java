/*
 * Fetches the member's complaints and flattens each reply row into one multi-line string for the
 * callback, keeping the reply's row order.
 */
package com.norvalia.tasks;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.StringListCallback;
import com.norvalia.request.SoapRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's complaints (GetComplaintStatus), newest first, one text each: number and date, subject
 * and transaction, remarks, status and the help desk's reply.
 */
public class ComplaintStatusTask extends SoapRequest {

    private final StringListCallback callback;

    public ComplaintStatusTask(Context context, StringListCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void request(String method) {
        post("service.asmx", method, RequestBuilder.build("CMPS"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // TRNNO and REPLY are read first because an empty value drops their whole part. For
            // example, COMPLAINTID 7, STATUS Open, an empty TRNNO and REPLY "Done" give "Complaint
            // No 7  <date>\n<subject>\n<remarks>\nStatus: Open\nReply: Done".
            String trn = row.optString("TRNNO");
            String reply = row.optString("REPLY");
            list.add("Complaint No " + row.optString("COMPLAINTID") + "  " + row.optString("COMPLAINTDATE") + "\n"
                    + row.optString("SUBJECT") + (trn.isEmpty() ? "" : " (Transaction " + trn + ")") + "\n"
                    + row.optString("REMARKS") + "\nStatus: " + row.optString("STATUS")
                    + (reply.isEmpty() ? "" : "\nReply: " + reply));
        }
        // An empty reply still calls back, with an empty list.
        callback.onListLoaded(list);
    }
}
