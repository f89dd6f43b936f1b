/*
 * Base class of the request classes. A subclass builds its MRREQ and calls post, which wraps it in
 * a SOAP envelope and queues a Volley POST. On the main thread the reply's JSON is pulled out,
 * STCODE and text STMSG go into ApiResponse, the progress dialog closes, and onReply gets the
 * MRRESP object, using rows for list replies and readMoney for money fields. ApiResponse is
 * static, so its values belong to whichever reply came last.
 */
package com.norvalia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;

import common.util.logging.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the request classes share: the MRREQ goes as a SOAP 1.2 POST (BasePage.buildSoapEnvelope)
 * to the base URL plus the endpoint, through the app's Volley queue tagged with the SOAP method.
 * The reply's STCODE, and STMSG when it is text, go into ApiResponse before onReply reads the
 * rest. A transport error or an unreadable reply closes the progress dialog and shows the error.
 */
public abstract class SoapRequest {

    protected final Context context;
    protected final BasePage basePage = new BasePage();
    /** Prefixes a transport error shown to the user; the SOAP method when null. */
    protected String errorPrefix;
    /** How often a timed-out request is sent again. */
    protected int retries = 1;

    protected SoapRequest(Context context) {
        this.context = context;
    }

    /** Handles a read reply on the main thread; STCODE is in ApiResponse.getStatusCode(). */
    protected abstract void onReply(JSONObject mrresp) throws Exception;

    /**
     * The envelope is built once, before the dialog opens, and getBody returns it on every
     * attempt, so a resend carries the same bytes.
     */
    protected void post(String endpoint, final String method, String mrreq, boolean showProgress) {
        final String envelope = basePage.buildSoapEnvelope(mrreq, method);
        if (showProgress) {
            BasePage.showProgressDialog(context);
        }
        StringRequest request = new StringRequest(Request.Method.POST, UserSession.getBaseUrl() + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is a SOAP document with the JSON inside it, so the text
                            // from the first "{" to the last "}" is parsed. A reply without braces
                            // makes substring throw, and the catch below shows the error instead;
                            // a missing MRRESP or STCODE throws the same way.
                            JSONObject mrresp = new JSONObject(response.substring(response.indexOf("{"),
                                    response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                            ApiResponse.setStatusCode(mrresp.getString("STCODE"));
                            Object stmsg = mrresp.opt("STMSG");
                            // A list reply carries its rows in STMSG, so only text STMSG is
                            // stored, and a list reply leaves the previous message in place.
                            if (stmsg instanceof String) {
                                ApiResponse.setStatusMessage((String) stmsg);
                            }
                            BasePage.dismissProgressDialog();
                            // Any exception from onReply lands in the same catch, so a subclass's
                            // parse error is shown as the method name plus the generic error text.
                            onReply(mrresp);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                            BasePage.showErrorDialog(context, method + "  "
                                    + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorLogger.logException(error);
                        BasePage.showErrorDialog(context, basePage.getErrorMessage(context,
                                errorPrefix == null ? method : errorPrefix, error), R.drawable.error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                return envelope.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/soap+xml";
            }
        };
        // retries counts resends after the first try, so the default 1 allows two attempts and
        // ApiRequest's 0 allows one. Under Volley's DefaultRetryPolicy with multiplier 1.0, each
        // resend waits twice as long as the try before it.
        request.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, retries, 1.0f));
        AppController.getInstance().addToRequestQueue(request, method);
    }

    /** STMSG's rows: an array, or one object for a single row; none when STCODE is not "0". */
    protected static JSONArray rows(JSONObject mrresp) throws Exception {
        // A "0" status with text STMSG gives no rows, as does any other status. A single object is
        // wrapped so callers always loop over an array: STMSG {"A":1} gives [{"A":1}].
        Object stmsg = mrresp.opt("STMSG");
        if (!"0".equals(mrresp.optString("STCODE")) || stmsg instanceof String) {
            return new JSONArray();
        }
        if (stmsg instanceof JSONArray) {
            return (JSONArray) stmsg;
        }
        return new JSONArray().put(stmsg);
    }

    /** Copies BALANCE, DISCOUNT and OS into ApiResponse when the reply carries them. */
    protected static void readMoney(JSONObject mrresp) {
        // Keyed on BALANCE alone: when it is present, a missing DISCOUNT or OS is stored as empty
        // text by optString; when it is absent, all three keep their earlier values.
        if (mrresp.has("BALANCE")) {
            ApiResponse.setBalance(mrresp.optString("BALANCE"));
            ApiResponse.setDiscount(mrresp.optString("DISCOUNT"));
            ApiResponse.setOutstanding(mrresp.optString("OS"));
        }
    }
}
