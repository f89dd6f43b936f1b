/*
 * Runs the login as a SoapRequest. sendRequest stores the user id and password in ApiResponse
 * before posting, so they are in place when the header is built. When the reply has been read,
 * onReply checks the status code from ApiResponse. Only code "0" saves the reply as the session:
 * it sets UserCache.data, the user id, the saved current log, and then loads the profile. The
 * callback always receives the code, so it also learns of failures.
 */
package com.norvalia;

import android.content.Context;

import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.request.SoapRequest;

import org.json.JSONObject;

/**
 * Sends the login request (DoLogin) to service.asmx with the user id and password in the SOAP
 * header. On STCODE "0" the reply becomes the session (UserCache.data, the saved current log and
 * ApiResponse); the callback gets the STCODE: "0" logged in, "2" update the app, else an error in
 * ApiResponse.getStatusMessage().
 */
public class WebServiceRequest extends SoapRequest {

    /**
     * Kept from sendRequest until the reply arrives, so one instance should carry only one login
     * at a time.
     */
    private String userId;
    private ApiCallback callback;

    public WebServiceRequest(Context context) {
        super(context);
    }

    /** errorPrefix prefixes the transport error shown to the user. */
    public void sendRequest(String errorPrefix, String method, String userId, String password, String request,
                            ApiCallback callback) {
        this.errorPrefix = errorPrefix;
        this.userId = userId;
        this.callback = callback;
        // These must be set before post, because the header reads them.
        ApiResponse.setSoapUserId(userId);
        ApiResponse.setSoapPassword(password);
        post("service.asmx", method, request, true);
    }

    @Override
    protected void onReply(JSONObject mrresp) throws Exception {
        String code = ApiResponse.getStatusCode();
        // Any code other than "0" leaves the earlier session untouched.
        if (code.equals("0")) {
            UserCache.data = mrresp;
            UserSession.setUserId(userId);
            // The MRRESP is saved under CURRENT_LOG as text, so it outlives the process. If mrresp
            // is null, putOpt leaves the key out.
            new SessionManage(context).setPreference(ApiResponse.CURRENT_LOG,
                    new JSONObject().putOpt("MRRESP", mrresp).toString());
            ApiResponse.loadProfile();
        }
        // Runs after the session is stored, so on "0" the callback can already read it.
        callback.onResponse(code);
    }
}
