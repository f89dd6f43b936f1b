/*
 * Fetches the news for the footer. execute posts a GNL request without a progress dialog, and
 * onReply collects each row's NEWS into the static newsItems and into one string that goes to the
 * callback.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The news (GetNewsList): each NEWS goes into newsItems, and the callback gets them joined as the
 * footer shows them, each followed by "..".
 */
public class NewsListRequest extends SoapRequest {

    public static ArrayList<String> newsItems = new ArrayList<>();

    private final ApiCallback callback;

    public NewsListRequest(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void execute(String method) {
        post("service.asmx", method, RequestBuilder.build("GNL"), false);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray rows = rows(mrresp);
        // Only a "0" reply starts a fresh list. On any other status rows is empty, so newsItems
        // keeps the last news and the callback gets empty text. With rows "A" and "B" the callback
        // gets "A..B..".
        if (ApiResponse.getStatusCode().equals("0")) {
            newsItems = new ArrayList<>();
        }
        for (int i = 0; i < rows.length(); i++) {
            String news = rows.getJSONObject(i).optString("NEWS");
            newsItems.add(news);
            text.append(news).append("..");
        }
        callback.onResponse(text.toString());
    }
}
