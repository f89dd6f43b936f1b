/*
 * Fetches the SMS formats and builds the callback's list from a header read off the reply object
 * itself, followed by one string per row.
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
 * The SMS formats of the services (GetSMSLoginList), asked before login: first the number to send
 * them to (LONGCODE), then one text per service, its name and format.
 */
public class SmsFormatListTask extends SoapRequest {

    private final StringListCallback callback;

    public SmsFormatListTask(Context context, StringListCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void request(String method) {
        post("service.asmx", method, RequestBuilder.build("SLL"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        // LONGCODE sits on the top-level reply, not on a row. When it is empty no header is added,
        // so index 0 is then the first service rather than the send-to line.
        if (!mrresp.optString("LONGCODE").isEmpty()) {
            list.add("Send SMS to " + mrresp.optString("LONGCODE"));
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            list.add(row.optString("SERVICENAME") + "\n" + row.optString("FORMAT"));
        }
        callback.onListLoaded(list);
    }
}
