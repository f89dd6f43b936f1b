/*
 * Polls the help desk's pending chat messages. callService posts a GWAM request without a progress
 * dialog, and onReply turns each reply row into a MessageItem holding only text and date, read
 * under the key names given to the constructor, then passes the list to the listener.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.ChatMessagesListener;
import com.norvalia.model.MessageItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the help desk's messages not yet delivered (GetWhatsAppMessages), without a progress
 * dialog, as the chat polls it. The three key names given to the constructor name the reply fields
 * of message id, text and date; the id is not kept.
 */
public class ChatMessagesRequest extends SoapRequest {

    private final ChatMessagesListener listener;
    private final String textKey, dateKey;

    public ChatMessagesRequest(Context context, ChatMessagesListener listener, String idKey, String textKey,
                               String dateKey) {
        super(context);
        this.listener = listener;
        this.textKey = textKey;
        this.dateKey = dateKey;
    }

    public void callService(String method) {
        post("service.asmx", method, RequestBuilder.build("GWAM"), false);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        ArrayList<MessageItem> list = new ArrayList<>();
        // When STCODE is not "0" or STMSG is text, rows is empty and the listener is still called,
        // with an empty list; a missing key yields empty text through optString.
        JSONArray rows = rows(mrresp);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            MessageItem item = new MessageItem();
            item.setMessage(row.optString(textKey));
            item.setMessageDate(row.optString(dateKey));
            list.add(item);
        }
        listener.onMessagesReceived(list);
    }
}
