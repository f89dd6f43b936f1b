/*
 * Shows a pending topup's amount and order id and sends the user's accept or reject decision to
 * the server. A caller builds it with the four-argument constructor, which saves amount, order id
 * and wallet type as fragment arguments. onCreateView binds the views and creates a BaseActivity
 * used as a helper, then onActivityCreated reloads the values from the arguments, fills the views
 * and wires the buttons. Both buttons call sendTopupRequest with the current remark and an ACTION
 * code, and it posts an XML TRA request wrapped in a SOAP envelope. A "0" status stores the new
 * balance, closes the dialog and asks the host activity to refresh.
 */
package com.dalsavio;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RequestConstants;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.norvalia.callback.RefreshListener;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

/**
 * The suppressed check concerns fragments with a constructor that takes arguments; this one also
 * keeps its inputs in fragment arguments, so the no-arg constructor the framework uses to re-create
 * it (after a rotation or a process restore) gets them back.
 */
@SuppressLint("ValidFragment")
public class TopupDialog extends DialogFragment {
    EditText remarksInput;
    String amount, orderId, remarks,walletType;
    TextView amountView, orderIdView;
    TextInputLayout remarksLayout;
    Button acceptButton, rejectButton;
    /**
     * A BaseActivity made with new rather than the host activity; the code here uses it only for
     * buildSoapEnvelope and getErrorMessage.
     */
    BaseActivity activity;
    /**
     * Used by the response callbacks for toasts and dialogs; the constructor sets it, and
     * onActivityCreated replaces it with the host activity, which also covers a re-created
     * instance.
     */
    Context context;
    /**
     * Used by the framework when it re-creates the fragment; the fields are then filled in
     * onCreateView and onActivityCreated.
     */
    public TopupDialog() {
    }
    public TopupDialog(Context mActivity, String amnt, String order, String mwallet) {
        context=mActivity;
        amount=amnt;
        orderId=order;
        walletType=mwallet;
        Bundle args = new Bundle();
        args.putString("amount", amnt);
        args.putString("orderId", order);
        args.putString("walletType", mwallet);
        setArguments(args);
    }
    /**
     * status becomes the ACTION element ("1" from accept, "9" from reject). Mobile number and SMS
     * password come from ApiResponse, and the wallet type comes from the field loaded in
     * onActivityCreated. A null among these throws on trim and ends in the outer catch, which only
     * logs.
     */
    public void sendTopupRequest(final String amnt, final String orderId, final String remark, final String status){
        try {
            if(BasePage.isNetworkAvailable(getActivity())){
                // The click handlers pass the EditText text, which is never null, so from them an
                // empty remark still takes the encoded branch and yields an empty REM.
                String soapRequest = null;
                // A null remark sends an empty REM element; otherwise the remark is trimmed and
                // HTML-encoded so & and < do not break the XML, e.g. "a&b" becomes "a&amp;b".
                if (remark == null) {
                    soapRequest = "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>"
                            + ApiResponse.getMobileNumber().trim()
                            + "</MOBILENO><SMSPWD>"
                            + ApiResponse.getSmsPassword().trim()
                            + "</SMSPWD><ORDERID>"
                            + orderId.trim()
                            + "</ORDERID><AMOUNT>"
                            + amnt.trim()
                            + "</AMOUNT><ACTION>"
                            + status.trim()
                            + "</ACTION><REM></REM><WT>"
                            + walletType.trim()
                            + "</WT></MRREQ>";
                } else {
                    soapRequest = "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>"
                            + ApiResponse.getMobileNumber().trim()
                            + "</MOBILENO><SMSPWD>"
                            + ApiResponse.getSmsPassword().trim()
                            + "</SMSPWD><ORDERID>"
                            + orderId.trim()
                            + "</ORDERID><AMOUNT>"
                            + amnt.trim()
                            + "</AMOUNT><ACTION>"
                            + status.trim()
                            + "</ACTION><REM>"
                            + TextUtils.htmlEncode(remark.trim())
                            + "</REM><WT>"
                            + walletType.trim()
                            + "</WT></MRREQ>";
                }
                // Wraps the TRA payload with the helper's envelope builder under the
                // "TopupRequestAction" action name; getBody below sends the result unchanged.
                String soapEnvelope =activity.buildSoapEnvelope(soapRequest,"TopupRequestAction");

                try {
                    StringBuilder url = new StringBuilder();
                    url.append(UserSession.getBaseUrl()).append("service.asmx");
                    Request<String> requestXml = new StringRequest(Request.Method.POST, url.toString(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("821", response);
                            // Once a reply arrives, any other queued request tagged "TaskCmn_Req"
                            // is cancelled.
                            AppController.getInstance().getRequestQueue().cancelAll("TaskCmn_Req");
                            // A null or empty body is ignored: no message is shown and the dialog
                            // stays open.
                            if (response == null || response.isEmpty()) {
                            } else {
                                try {
                                    // As in the OTP dialog, only the text from the first "{" to
                                    // the last "}" is parsed, and a reply without braces throws
                                    // into the catch below.
                                    JSONObject jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject asynctask2", "" + jsonObj);
                                    JSONObject jObject = jsonObj.getJSONObject("MRRESP");
                                    String STCODE = jObject.getString("STCODE");
                                    String STMSG = jObject.getString("STMSG");

                                    ApiResponse.setStatusMessage(STMSG);
                                    ApiResponse.setStatusCode(STCODE);
                                    BasePage.dismissProgressDialog();

                                    if (STCODE.equals("0")) {
                                        // BALANCE is read only on a success reply; if it is
                                        // missing, getString throws and the catch shows the
                                        // generic error.
                                        String BALANCE = jObject.getString("BALANCE");
                                        ApiResponse.setBalance(BALANCE);
                                        String msg = ApiResponse.getStatusMessage();
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                        getDialog().dismiss();
                                        // The cast requires the host activity to implement
                                        // RefreshListener; otherwise a ClassCastException lands in
                                        // the catch below after the dialog has already been
                                        // dismissed.
                                        RefreshListener refreshCallback = (RefreshListener) getActivity();
                                        refreshCallback.refresh();
                                    } else {
                                        BasePage.showErrorDialog(context, jObject.getString("STMSG"), R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();
                                    // The "821" prefix matches the tag in this request's log
                                    // lines, so a shown message can be tied to them.
                                    BasePage.showErrorDialog(context, "821  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("821", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            // The helper turns the Volley error into the text shown, under the
                            // same "821" tag.
                            BasePage.showErrorDialog(context, activity.getErrorMessage(context, "821", error), R.drawable.error);
                        }
                    }) {
                        @Override
                        public byte[] getBody() {
                            return soapEnvelope.getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            // application/soap+xml is the SOAP 1.2 media type, matching an
                            // envelope body rather than a form.
                            return "application/soap+xml";
                        }
                    };
                    // One retry, and the multiplier of 1 doubles RequestConstants.TIMEOUT for that
                    // retry.
                    requestXml.setRetryPolicy(new DefaultRetryPolicy(RequestConstants.TIMEOUT, 1, 1f));
                    AppController.getInstance().addToRequestQueue(requestXml, "TaskCmn_Req");


                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }


            }else {
                // Without a network connection nothing is queued and only the error dialog
                // appears.
                BasePage.showErrorDialog(getActivity(),getResources().getString(R.string.checkinternet),R.drawable.error);
            }
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Amount and order id come from the arguments and can only be shown once onCreateView
        // has set the views.
        context = getActivity();
        // Read from the arguments even when the four-argument constructor already set them, so a
        // fresh dialog and a re-created one behave the same.
        amount = getArguments().getString("amount");
        orderId = getArguments().getString("orderId");
        walletType = getArguments().getString("walletType");
        amountView.setText(amount);
        orderIdView.setText(orderId);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remarks=remarksInput.getText().toString();
                // ACTION "1" accepts the topup with the typed remark.
                sendTopupRequest(amount, orderId, remarks, "1");
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remarks=remarksInput.getText().toString();
                // ACTION "9" rejects it, sending the remark the same way.
                sendTopupRequest(amount, orderId, remarks, "9");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trl_customdialoglayout, null, false);
        remarksInput = (EditText) view.findViewById(R.id.remarks);
        remarksLayout = (TextInputLayout) view.findViewById(R.id.inputlayoutId);
        orderIdView = (TextView) view.findViewById(R.id.dialog_oid);
        amountView = (TextView) view.findViewById(R.id.topup_amnt);
        rejectButton = (Button) view.findViewById(R.id.btnReject);
        acceptButton = (Button) view.findViewById(R.id.btnAccept);
        // Created before any click can happen, so sendTopupRequest always finds its helper.
        activity = new BaseActivity();
        remarksLayout.setHint("Remarks");
        // When the fragment is shown as a dialog, the dialog already exists by onCreateView, so
        // getDialog can be given a title here.
        getDialog().setTitle("Topup");
        return view;
    }
}
