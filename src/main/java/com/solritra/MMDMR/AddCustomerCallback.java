package com.solritra.MMDMR;

import android.util.Log;

import c.b.e.a_2;
import c.b.g.p;

import com.norvalia.BasePage;
import com.norvalia.common.UserSession;

import org.json.JSONObject;

/**
 * Handles the MM_AddCustomer reply. STCODE 0 closes the registration dialog and shows a success
 * dialog whose OK reloads the sender. Any other code shows the server message and leaves the
 * registration dialog open for correction.
 */
class AddCustomerCallback implements p {

    final RegisterClickListener registerListener;
    final String mobile;

    AddCustomerCallback(RegisterClickListener registerClickListener, String registerMobileNo) {
        this.registerListener = registerClickListener;
        this.mobile = registerMobileNo;
    }

    @Override
    public void a(a_2 error) {
        BasePage.dismissProgressDialog();
        if (error.b() != 0) {
            Log.d(registerListener.host.tag, "onError errorCode : " + error.b());
            Log.d(registerListener.host.tag, "onError errorBody : " + error.a());
        }
        Log.d(registerListener.host.tag, "onError errorDetail : " + error.c());
        registerListener.host.basePage.showErrorMessage(registerListener.host, registerListener.host.getResources().getString(R.string.common_error));
    }

    @Override
    public void b(String response) {

        // The raw reply is logged before the JSON payload is cut out of it.
        Log.d(registerListener.host.tag, response);
        if(!response.isEmpty()){
            try {
                // Same extraction as the lookup: the text from the first '{' to the last '}'. A
                // reply without braces ends in the catch below.
                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                Log.d(registerListener.host.tag, jsonObject + "" );
                JSONObject jsonObject2 = jsonObject.getJSONObject("MRRESP");
                int status=jsonObject2.getInt("STCODE");
                BasePage.dismissProgressDialog();
                if (status == 0) {
                    registerListener.host.registerMobileInput.setText("");
                    registerListener.host.registerDialog.a();

                    c.c.a.a.d_2 successDialog = new c.c.a.a.d_2(registerListener.host);
                    successDialog.n(UserSession.getDialogTitle());
                    successDialog.k(jsonObject2.getString("STMSG"));
                    successDialog.h(R.color.dialogSuccessBackgroundColor);
                    successDialog.j(R.drawable.ic_success, R.color.white);
                    successDialog.g(false);
                    successDialog.t(registerListener.host.getString(R.string.dialog_ok_button));
                    successDialog.v(R.color.dialogSuccessBackgroundColor);
                    successDialog.u(R.color.white);
                    successDialog.s(new AddCustomerOkListener(this));
                    successDialog.o();
                }else{
                    registerListener.host.basePage.showErrorMessage(registerListener.host, jsonObject2.getString("STMSG"));
                }

            } catch (Exception ex) {
                BasePage.dismissProgressDialog();
                registerListener.host.basePage.showErrorMessage(registerListener.host, registerListener.host.getResources().getString(R.string.common_error));
                ex.printStackTrace();
            }
        }
    }
}
