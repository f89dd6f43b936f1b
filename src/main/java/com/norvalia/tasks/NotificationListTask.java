/*
 * Fetches the member's notifications and gives the callback one string per reply row, in the
 * reply's order, with the date and the note separated by a newline.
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
 * The member's notifications (GetNotificationsList), one text each: the date and the note.
 */
public class NotificationListTask extends SoapRequest {

    private final StringListCallback callback;

    public NotificationListTask(Context context, StringListCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void request(String method) {
        post("service.asmx", method, RequestBuilder.build("GNTL"), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // optString gives an empty string for a missing field, so a row without NOTEDATE
            // yields a text that starts with the newline.
            list.add(row.optString("NOTEDATE") + "\n" + row.optString("NOTE"));
        }
        callback.onListLoaded(list);
    }
}
