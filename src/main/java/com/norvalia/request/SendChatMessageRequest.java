/*
 * Posts one chat message as a WAR request with a progress dialog and reports the reply's STCODE to
 * the callback. The help desk's text answer is left in ApiResponse by SoapRequest, and no money
 * fields are read.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;

import org.json.JSONObject;

/**
 * Sends a chat message to the help desk (WhatsAppRequest); its answer is STMSG, which is in
 * ApiResponse.getStatusMessage() when the callback gets the STCODE.
 */
public class SendChatMessageRequest extends SoapRequest {

    private final ApiCallback callback;
    private final String message;

    public SendChatMessageRequest(Context context, ApiCallback callback, String message) {
        super(context);
        this.callback = callback;
        this.message = message;
    }

    public void callService(String method) {
        post("service.asmx", method, RequestBuilder.build("WAR", "MSG", message), true);
    }

    @Override
    protected void onReply(JSONObject mrresp) {
        callback.onResponse(ApiResponse.getStatusCode());
    }
}
