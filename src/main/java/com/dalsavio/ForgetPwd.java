/*
 * Checks the typed user id when submit is tapped, then runs an ApiRequest named ForgotPassword.
 * Its callback ignores the result string and reads the status code and message from ApiResponse's
 * static getters. A status of "0" shows a dialog that cannot be cancelled, and its OK leads back
 * to login; any other status shows the server message as an error. The back arrow, the hardware
 * back key and that OK all go through onBackPressed, so the way out of the screen is kept in one
 * method.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.ApiRequest;

/**
 * The login screen's forgot-password link: asks the server to send the password of a user id to its
 * registered mobile (ForgotPassword). The user id is checked as at login. Back, and OK after
 * success, return to the login screen, which closed itself.
 */
public class ForgetPwd extends BaseActivity {
    EditText userIdEdit;
    Button submitButton;

    @Override
    public void onBackPressed() {
        // Finishing before starting the login screen keeps this screen off the back stack, so back
        // from login does not come here again.
        finish();
        startActivity(new Intent(ForgetPwd.this, LoginActivity.class));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.forgotpwd));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        userIdEdit = (EditText) findViewById(R.id.fp_userid);
        submitButton = (Button) findViewById(R.id.btn_forgetpwd);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so " ab12 " is sent as "ab12" and an entry of only spaces counts
                // as empty.
                String userId = userIdEdit.getText().toString().trim();
                if (userId.length() == 0) {
                    showErrorDialog(ForgetPwd.this, getResources().getString(R.string.plsenteruseid), R.drawable.error);
                    return;
                }
                // One or more letters or digits only: "ab12" passes, while "ab_12" or "ab 12" is
                // refused before any request goes out.
                if (!userId.matches("[a-zA-Z0-9]+")) {
                    showErrorDialog(ForgetPwd.this, getResources().getString(R.string.uid_error), R.drawable.error);
                    return;
                }
                try {
                    if (isNetworkAvailable(ForgetPwd.this)) {
                        new ApiRequest(ForgetPwd.this, new ApiCallback() {
                            @Override
                            public void onResponse(String result) {
                                // The result argument is not read; the outcome comes from
                                // ApiResponse's shared static status.
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPwd.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(ApiResponse.getStatusMessage());
                                    // Not cancelable, so back or an outside tap cannot close it
                                    // and the user has to press OK to leave.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            onBackPressed();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    showErrorDialog(ForgetPwd.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                }
                            }
                        }, userId).execute("ForgotPassword");
                    } else {
                        showErrorDialog(ForgetPwd.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // A failure here is printed and sent to Crashlytics, but the user is shown
                    // nothing.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still open when the screen goes to the background.
        dismissProgressDialog();
    }
}
