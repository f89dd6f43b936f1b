/*
 * Posts the device id and the session's stored push token in one request, and hands the callback a
 * status code instead of any reply data.
 */
package com.norvalia.requests;

import android.content.Context;

import com.norvalia.HelperLib.SessionManage;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.SoapRequest;

import org.json.JSONObject;

/**
 * Maps this device and its push token to the logged-in member (MapDeviceID), so the server can
 * reach it. The callback gets the STCODE.
 */
public class MapDeviceRequest extends SoapRequest {

    private final ApiCallback callback;
    private final String deviceId;

    public MapDeviceRequest(Context context, ApiCallback callback, String deviceId) {
        super(context);
        this.callback = callback;
        this.deviceId = deviceId;
    }

    /** showProgress shows the progress dialog while the request runs. */
    public void execute(String method, boolean showProgress) {
        // The token is read each time execute runs, not at construction, so the token stored most
        // recently is the one sent.
        String token = new SessionManage(context).getFcmToken();
        post("service.asmx", method, RequestBuilder.build("MDID", "DID", deviceId, "TOKEN", token, "MAP", 1),
                showProgress);
    }

    @Override
    protected void onReply(JSONObject mrresp) {
        // The reply object is ignored; the status comes from ApiResponse.
        callback.onResponse(ApiResponse.getStatusCode());
    }
}
