/*
 * Builds one of seven payment or balance payloads, wraps it in a SOAP envelope and posts it with
 * Volley to service.asmx under the session's base URL, then pulls the JSON object out of the SOAP
 * reply. Control runs from execute to buildRequest to sendRequest, and later into one of the two
 * Volley callbacks. A reply with STCODE "0" fills balance, discount and outstanding and copies
 * them into ApiResponse; any other code stores only the status message. balance, discount and
 * responseText are static, so all instances read and overwrite the same values.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.Constants;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.callback.ApiCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import common.util.logging.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request type as a SOAP POST to service.asmx. The parsed balance, discount and outstanding
 * go into fields and ApiResponse, and the listener gets the raw reply text. Each instance keeps its own type,
 * keys, parameters and body, so a second request sent before the first reply arrives leaves the
 * first one's alone.
 */
public class BalanceRequest {

    private Context context;
    /**
     * Parsed reply object, set only after the brace extraction and JSON parse both succeed.
     */
    JSONObject response;
    /**
     * outstandingKey defaults to "OS". balanceKey and discountKey come from the constructor and name
     * the fields read from the reply.
     */
    public String requestData, param2, param1, requestType,requestBody,
            number, showLoader, discountKey, outstandingKey = "OS", outstanding, balanceKey;
    /**
     * Static, so a reply to any instance overwrites these for every instance; discount stays null
     * until a successful reply sets it.
     */
    public static String balance = "", discount;
    /**
     * Static raw reply text, SOAP wrapper included, shared by all instances.
     */
    public static String responseText = "";
    /**
     * Created in execute; buildRequest and the error callback both dereference it, so execute must
     * run first.
     */
    BasePage basePage;
    /**
     * amount goes to every builder except GetBalance's; wallet is used only by MemberDebit and
     * TopupTransfer.
     */
    double amount;
    int wallet;
    ApiCallback listener;

    /**
     * Only stores values; nothing is sent until execute names the request type. showLoader must be
     * non-null, because execute compares it outside its try block.
     */
    public BalanceRequest(Context context, ApiCallback listener, String number, double amount, int wallet, String param1, String param2,
                           String balanceKey, String discountKey, String showLoader) {
        this.context = context;
        this.number = number;
        this.amount = amount;
        this.wallet = wallet;
        this.param1 = param1;
        this.param2 = param2;
        this.balanceKey = balanceKey;
        this.discountKey = discountKey;
        this.listener = listener;
        this.showLoader = showLoader;
    }

    /**
     * Reached only through buildRequest, which has already set requestBody; the getBody override
     * reads that field when Volley sends.
     */
    private void sendRequest() {
        String serviceUrl;

        try {
            serviceUrl = UserSession.getBaseUrl() +"service.asmx";

            StringRequest sr = new StringRequest(
                    Request.Method.POST,
                    serviceUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("101", response);
                            // Cancels every other request still queued under Balance_Req,
                            // including ones from other instances, so only the first reply to
                            // arrive is handled; a cancelled request delivers to neither listener.
                            AppController.getInstance().getRequestQueue().cancelAll("Balance_Req");

                            responseText = response;
                            // An empty body is reported like an unreadable one: the error dialog
                            // replaces the progress dialog.
                            if (response == null || response.isEmpty()) {
                                BasePage.showErrorDialog(context, "101  " + context.getResources()
                                        .getString(R.string.error_occured), R.drawable.error);
                                return;
                            }

                            // Example: a reply of <Result>{"MRRESP":{"STCODE":"0"}}</Result> keeps
                            // the text from the first { to the last } inclusive. With no brace,
                            // indexOf gives -1, substring throws StringIndexOutOfBoundsException,
                            // and the generic catch shows the error dialog.
                            try {
                                // The JSON payload is embedded in the SOAP response
                                response = responseText.substring(responseText.indexOf("{"), responseText
                                        .lastIndexOf("}") + 1);
                                // The qualified name is needed because the callback parameter
                                // response shadows the field.
                                BalanceRequest.this.response = new JSONObject(response);
                                Log.d("jsonObject  group2", "" + BalanceRequest.this.response);

                                // getJSONObject and getString throw JSONException on a missing
                                // key, so a reply without MRRESP or STCODE ends in the first
                                // catch.
                                JSONObject jsonObject = BalanceRequest.this.response.getJSONObject("MRRESP");

                                // Stored before it is compared, so ApiResponse holds the code even
                                // if a later read throws.
                                ApiResponse.setStatusCode(jsonObject.getString("STCODE"));

                                if (jsonObject.getString("STCODE").equals("0")) {
                                    // GetBalance replies nest the three values in an STMSG object;
                                    // for every other type STMSG is a plain message and the values
                                    // sit directly in MRRESP beside it.
                                    if (requestType.equals("GetBalance")) {
                                        JSONObject stmsg = jsonObject.getJSONObject("STMSG");
                                        balance = stmsg.getString(balanceKey);
                                        discount = stmsg.getString(discountKey);
                                        outstanding = stmsg.getString(outstandingKey);
                                    } else {
                                        ApiResponse.setStatusMessage(jsonObject.getString("STMSG"));
                                        balance = jsonObject.getString(balanceKey);
                                        discount = jsonObject.getString(discountKey);
                                        outstanding = jsonObject.getString(outstandingKey);
                                    }

                                    // These setters run only for STCODE "0"; other codes leave
                                    // them untouched.
                                    ApiResponse.setBalance(balance);
                                    ApiResponse.setDiscount(discount);
                                    ApiResponse.setOutstanding(outstanding);
                                } else {
                                    ApiResponse.setStatusMessage(jsonObject.getString("STMSG"));
                                }

                                // Reached for both zero and non-zero status codes, so the listener
                                // has to check ApiResponse's status code to tell them apart; it
                                // receives the whole SOAP text, not the extracted JSON.
                                BasePage.dismissProgressDialog();
                                listener.onResponse(responseText);

                                // Cleared only after the listener returns; execute sets
                                // requestType again before the next build.
                                requestData = "";
                                requestType= "";

                            } catch (JSONException e) {
                                e.printStackTrace();

                                // Each failure path clears the same two fields before dismissing
                                // the progress dialog and showing the error dialog.
                                requestData = "";
                                requestType= "";

                                ErrorLogger.logException(e);
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "101  " + context.getResources()
                                        .getString(R.string.error_occured), R.drawable.error);
                            }  catch (Exception e) {
                                e.printStackTrace();

                                requestData = "";
                                requestType= "";

                                ErrorLogger.logException(e);
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "101  " + context.getResources()
                                        .getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs for network failures and timeouts; with zero retries a single
                            // timeout lands here.
                            VolleyLog.d("101", "Error: " + error.getMessage());
                            ErrorLogger.logException(error);
                            requestData = "";
                            requestType= "";
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,basePage.getErrorMessage(context,"101",error),R.drawable.error);
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    // Read when Volley sends; String.getBytes uses the platform default charset,
                    // which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // A timed-out POST is not sent again: the server may already have moved the money.
            sr.setRetryPolicy(new DefaultRetryPolicy(Constants.SOCKET_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // This tag is what the cancelAll call in onResponse matches.
            AppController.getInstance().addToRequestQueue(sr, "Balance_Req");

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    protected void buildRequest() {

        // A type not listed here leaves this request's requestData unset (null).
        switch (requestType) {
            case "MobileRecharge":
                requestData = RequestBuilder.mobileRechargeRequest(number,amount,param1,param2);
                break;
            case "DTHRecharge":
                requestData = RequestBuilder.dthRechargeRequest(number,amount,param1,param2);
                break;
            // PostPaidBillPay passes param2 but not param1.
            case "PostPaidBillPay":
                requestData = RequestBuilder.postpaidBillRequest(number,amount,param2);
                break;
            // GetBalance ignores number, amount and both parameters and sends the fixed code BAL;
            // RedeemDiscount uses amount alone.
            case "GetBalance":
                requestData = RequestBuilder.balanceRequest("BAL");
                break;
            case "MemberDebit":
                requestData = RequestBuilder.memberDebitRequest(number,amount,param1,wallet);
                break;
            case "TopupTransfer":
                requestData = RequestBuilder.topupTransferRequest(number,amount,wallet,param1);
                break;
            case "RedeemDiscount":
                requestData = RequestBuilder.redeemDiscountRequest(amount);
                break;
        }
        // requestData is passed as is, null for an unlisted type, and sendRequest follows at once,
        // so every call here queues a network request.
        requestBody = basePage.buildSoapEnvelope(requestData,requestType);
        sendRequest();
    }

    /**
     * The type set here picks the builder in buildRequest and, on reply, where the balance values
     * are read. The "TRUE" comparison is case-sensitive, so "true" shows no dialog.
     */
    public void execute(String requestType) {
        this.requestType = requestType;
        basePage = new BasePage();
        if (showLoader.equals("TRUE")) {
            BasePage.showProgressDialog(context);
        }
        // Exceptions from building or queueing are only printed here; the error dialog comes only
        // from the Volley callbacks.
        try {
            buildRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
