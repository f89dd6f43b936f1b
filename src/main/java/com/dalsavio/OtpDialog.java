/*
 * Asks the user for a one-time password and checks it with the server's ValidateOTP service.
 * onCreateView binds the views, and onActivityCreated, which runs after it, attaches the button
 * handlers. Accept rejects an empty entry and otherwise calls validateOtp; reject closes the
 * dialog. validateOtp shows a progress dialog and queues a Volley POST whose listeners dismiss
 * that dialog on every reply or error. A reply with status "0" records the mobile number from
 * ApiResponse in the local database if it is absent and opens HomePage; any other status shows the
 * server's message.
 */
package com.dalsavio;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.ParamUtil;
import com.norvalia.RequestConstants;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpDialog extends DialogFragment {
    EditText otpInput;
    Button acceptButton,rejectButton;
    String otp;
    TextInputLayout otpLayout;
    /**
     * Posts the OTP as a form parameter under RequestConstants.PARAM_KEY, encoded by ParamUtil,
     * and tags the request "Send_Login" so the response listener can cancel the rest of that tag.
     */
    public void validateOtp(final String otp){
        BasePage.showProgressDialog(getActivity());
        try {
            Request<String> xmlRequest = new StringRequest(Request.Method.POST, UserSession.getBaseUrl() + "service.asmx/ValidateOTP",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // Drops any other queued request still tagged "Send_Login", such as
                            // one queued by a second tap, so it delivers no second response.
                            AppController.getInstance().getRequestQueue().cancelAll("Send_Login");

                            if (response == null || response.isEmpty()) {
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.inconvinience), R.drawable.error);
                            } else {
                                try {
                                    // The JSON may sit inside other text, so only the span from
                                    // the first "{" to the last "}" is parsed; for
                                    // "<string>{"MRRESP":{...}}</string>" that span is the inner
                                    // object. With no brace, substring gets -1 and throws, which
                                    // lands in the catch below.
                                    JSONObject jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject", "" + jsonObj);
                                    JSONObject jObject = jsonObj.getJSONObject("MRRESP");
                                    // Message and code go into ApiResponse's shared static state
                                    // first, and the branch below reads the code back from there.
                                    ApiResponse.setStatusMessage(jObject.getString("STMSG"));
                                    ApiResponse.setStatusCode(jObject.getString("STCODE"));
                                    String Status = ApiResponse.getStatusCode();
                                    if (Status.equals("0")) {
                                        BasePage.dismissProgressDialog();
                                        // Store the mobile number locally if it is not there yet
                                        DatabaseHelper db = new DatabaseHelper(getActivity());
                                        Cursor cursor;
                                        // Looks the mobile number up in TABLE_MOBILE and inserts
                                        // it only when no row matches, so repeated successful
                                        // logins keep a single row.
                                        cursor = db.getRowsByColumn(DatabaseHelper.TABLE_MOBILE, "MobileNumber", ApiResponse.getMobileNumber());
                                        if (cursor != null && cursor.getCount() <= 0) {
                                            db.insertRecord(DatabaseHelper.TABLE_MOBILE, ApiResponse.getMobileNumber(), "0");
                                        }
                                        cursor.close();

                                        Intent iMain = new Intent(getActivity(), HomePage.class);
                                        // Passes "home" under the "backpage" key; the settings
                                        // screen passes "profile" under the same key.
                                        iMain.putExtra("backpage", "home");
                                        getActivity().startActivity(iMain);
                                    } else {
                                        BasePage.dismissProgressDialog();
                                        BasePage.showErrorDialog(getActivity(), ApiResponse.getStatusMessage(), R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();
                                    BasePage.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.inconvinience), R.drawable.error);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this on a network failure, a timeout or an HTTP error status,
                    // once the retry set below is used up.
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the POST body and form-encodes this
                    // map.
                    Map<String, String> params = new HashMap<>();
                    params.put(RequestConstants.PARAM_KEY, ParamUtil.encodeParam(otp));
                    return params;
                }
            };
            // Allows one retry, starting from RequestConstants.TIMEOUT; the backoff multiplier of
            // 1 doubles the timeout for that retry.
            xmlRequest.setRetryPolicy(new DefaultRetryPolicy(RequestConstants.TIMEOUT, 1, 1f));
            AppController.getInstance().addToRequestQueue(xmlRequest, "Send_Login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handlers can be attached here because the buttons were bound in onCreateView, which
        // runs before this callback.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp = otpInput.getText().toString();
                // An empty entry marks the input layout with an error and refocuses the field
                // instead of sending a request.
                if (otp.length() <= 0) {
                    otpLayout.setErrorEnabled(true);
                    otpLayout.setError("Enter OTP");
                    otpInput.requestFocus();
                } else {
                    validateOtp(otp);
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.login_otp_layout, null,false);
        otpInput = (EditText) view.findViewById(R.id.otp);
        rejectButton = (Button) view.findViewById(R.id.btnReject);
        acceptButton = (Button) view.findViewById(R.id.btnAccept);
        otpLayout = (TextInputLayout) view.findViewById(R.id.otpInputLayout);
        new BaseActivity();
        return view;
    }
}
