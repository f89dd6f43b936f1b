/*
 * Shows the transaction and mobile numbers with a remarks field, and checks the remarks and the
 * network on submit. It then posts a ComplaintRegister SOAP request with AndroidNetworking. STCODE
 * and STMSG from the reply's embedded JSON decide the icon and the message shown. The dialog
 * closes before the request is sent, so later dialogs appear over the calling screen.
 */
package com.norvalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

/**
 * Opened by TransactionListAdapter (complaint icon) for a transaction number and customer mobile:
 * the member types remarks and the complaint is registered for that transaction
 * (ComplaintRegister). The reply's message is shown, with the success icon when it was taken.
 */
public class ComplaintDialog extends DialogFragment {

    /**
     * Taken from the constructor and used for every dialog and resource lookup, including after
     * this fragment has been dismissed.
     */
    final Context context;
    final String trnNo, mobileNo;

    public ComplaintDialog(Context context, String trnNo, String mobileNo) {
        this.context = context;
        this.trnNo = trnNo;
        this.mobileNo = mobileNo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText remarksInput = new EditText(context);
        remarksInput.setHint("Remarks");
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(UserSession.getAppName())
                .setMessage("Trn No : " + trnNo + "\nMobile No : " + mobileNo)
                .setView(remarksInput)
                .setPositiveButton("SUBMIT", null)
                .setNegativeButton("CANCEL", null)
                .create();
        // The button is wired after showing, so empty remarks keep the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remarks are trimmed, so whitespace-only input counts as empty: the field
                        // shows an error and the dialog stays open.
                        String remarks = remarksInput.getText().toString().trim();
                        if (remarks.isEmpty()) {
                            remarksInput.setError("Enter Remarks");
                        } else if (!BasePage.isNetworkAvailable(context)) {
                            // When offline, the error dialog opens but this dialog stays open with
                            // the typed remarks.
                            BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                        } else {
                            dismiss();
                            register(remarks);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private void register(String remarks) {
        BasePage.showProgressDialog(context);
        // A new BasePage instance supplies buildSoapEnvelope. RequestBuilder.build receives the
        // tag CMPR and the pairs TRNNO and REM.
        String envelope = new BasePage().buildSoapEnvelope(RequestBuilder.build("CMPR", "TRNNO", trnNo, "REM", remarks), "ComplaintRegister");
        // Posted to service.asmx under the base URL with the SOAP content type, and tagged with
        // the method name.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "service.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(envelope.getBytes());
        request.setTag("ComplaintRegister");
        request.setPriority(Priority.HIGH);
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parses the text from the first { to the last }. A reply without braces makes
                    // substring throw, and the catch shows the generic error.
                    JSONObject result = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                    // Only "0" counts as registered; any other code still shows the server's
                    // message, with the error icon.
                    boolean registered = result.getString("STCODE").equals("0");
                    BasePage.showErrorDialog(context, result.getString("STMSG"), registered ? R.drawable.success : R.drawable.error);
                } catch (Exception e) {
                    e.printStackTrace();
                    BasePage.showErrorDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }

            // Network failures show only the generic text, because no server message is available
            // here.
            @Override
            public void onError(ANError error) {
                BasePage.showErrorDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
            }
        });
    }
}
