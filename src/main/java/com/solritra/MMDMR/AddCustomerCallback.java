/*
 * Handles the reply to the sender registration request sent by RegisterClickListener, and reaches
 * the screen through that listener's host. Each path first closes the progress dialog that was
 * opened before the request. A failure shows the server's STMSG or a common error. Success clears
 * and closes the registration sheet and shows a success dialog whose OK button, via
 * AddCustomerOkListener, looks up the new sender.
 */
package com.solritra.MMDMR;

import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

class AddCustomerCallback implements StringRequestListener {

    final RegisterClickListener registerListener;
    /**
     * The mobile number that was submitted; AddCustomerOkListener copies it into the sender field
     * and looks it up.
     */
    final String mobile;

    AddCustomerCallback(RegisterClickListener registerClickListener, String registerMobileNo) {
        this.registerListener = registerClickListener;
        this.mobile = registerMobileNo;
    }

    @Override
    public void onError(ANError error) {
        BasePage.dismissProgressDialog();
        // ANError carries code 0 when no HTTP response arrived, so the code and body are logged
        // only for an actual server reply.
        if (error.getErrorCode() != 0) {
            Log.d(registerListener.host.tag, "onError errorCode : " + error.getErrorCode());
            Log.d(registerListener.host.tag, "onError errorBody : " + error.getErrorBody());
        }
        Log.d(registerListener.host.tag, "onError errorDetail : " + error.getErrorDetail());
        registerListener.host.basePage.showErrorMessage(registerListener.host, registerListener.host.getResources().getString(R.string.common_error));
    }

    @Override
    public void onResponse(String response) {

        Log.d(registerListener.host.tag, response);
        if(!response.isEmpty()){
            try {
                // Only the text from the first '{' to the last '}' is parsed, so JSON wrapped in
                // the SOAP reply is read. With no braces, substring gets -1 and throws, and the
                // catch shows the common error.
                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                Log.d(registerListener.host.tag, jsonObject + "" );
                JSONObject result = jsonObject.getJSONObject("MRRESP");
                int status=result.getInt("STCODE");
                BasePage.dismissProgressDialog();
                // STCODE 0 means the sender was added; any other code shows the server's STMSG
                // text and leaves the registration sheet open.
                if (status == 0) {
                    registerListener.host.registerMobileInput.setText("");
                    registerListener.host.registerDialog.dismiss();

                    AwesomeSuccessDialog successDialog = new AwesomeSuccessDialog(registerListener.host);
                    successDialog.setTitle(UserSession.getAppName());
                    successDialog.setMessage(result.getString("STMSG"));
                    successDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                    successDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                    // Not cancelable, so the dialog ends only through its OK button, which starts
                    // the lookup of the new sender.
                    successDialog.setCancelable(false);
                    successDialog.setPositiveButtonText(registerListener.host.getString(R.string.dialog_ok_button));
                    successDialog.setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                    successDialog.setPositiveButtonTextColor(R.color.white);
                    successDialog.setPositiveButtonClick(new AddCustomerOkListener(this));
                    successDialog.show();
                }else{
                    registerListener.host.basePage.showErrorMessage(registerListener.host, result.getString("STMSG"));
                }

            } catch (Exception ex) {
                BasePage.dismissProgressDialog();
                registerListener.host.basePage.showErrorMessage(registerListener.host, registerListener.host.getResources().getString(R.string.common_error));
                ex.printStackTrace();
            }
        } else {
            BasePage.dismissProgressDialog();
            registerListener.host.basePage.showErrorMessage(registerListener.host, registerListener.host.getResources().getString(R.string.common_error));
        }
    }
}
