/*
 * Collects an enquiry from the login screen. A name and a 10-character mobile number are required;
 * email, city and message are sent trimmed and may be empty. The five values go through ApiRequest
 * with the action "Enquiry", and the callback reads the result from the static ApiResponse. Back,
 * whether from the key, the toolbar icon or the success dialog, finishes this screen and starts
 * LoginActivity.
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
 * The login screen's enquiry link: someone who is not yet a member leaves a name, mobile number and
 * message (Enquiry); the server answers with the enquiry number. Back, and OK after success, return
 * to the login screen, which closed itself.
 */
public class Enquiry extends BaseActivity {
    EditText nameEdit, mobileEdit, emailEdit, cityEdit, messageEdit;
    Button submitButton;

    @Override
    public void onBackPressed() {
        finish();
        // No flags are added here, unlike the settings and support screens, which use
        // FLAG_ACTIVITY_CLEAR_TOP.
        startActivity(new Intent(Enquiry.this, LoginActivity.class));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.enquiry));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        nameEdit = (EditText) findViewById(R.id.enq_name);
        mobileEdit = (EditText) findViewById(R.id.enq_mobile);
        emailEdit = (EditText) findViewById(R.id.enq_email);
        cityEdit = (EditText) findViewById(R.id.enq_city);
        messageEdit = (EditText) findViewById(R.id.enq_message);
        submitButton = (Button) findViewById(R.id.btn_enquiry);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                // Name is checked before mobile, and each failure focuses its own field; both
                // values are trimmed first.
                if (name.length() == 0) {
                    showErrorDialog(Enquiry.this, getResources().getString(R.string.plsentername), R.drawable.error);
                    nameEdit.requestFocus();
                    return;
                }
                // Only the trimmed length is tested: 10 characters pass and 9 or 11 fail. An inner
                // space, as in "12345 67890", counts as a character, making that entry 11 long.
                if (mobile.length() != 10) {
                    showErrorDialog(Enquiry.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileEdit.requestFocus();
                    return;
                }
                try {
                    if (isNetworkAvailable(Enquiry.this)) {
                        new ApiRequest(Enquiry.this, new ApiCallback() {
                            @Override
                            public void onResponse(String result) {
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Enquiry.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(ApiResponse.getStatusMessage());
                                    // Not cancelable, so the dialog can only be left through OK,
                                    // which runs onBackPressed and returns to LoginActivity.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            onBackPressed();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    // On failure the form stays filled, so the entries can be
                                    // corrected and sent again.
                                    showErrorDialog(Enquiry.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                }
                            }
                        }, name, mobile, emailEdit.getText().toString().trim(), cityEdit.getText().toString().trim(),
                                messageEdit.getText().toString().trim()).execute("Enquiry");
                    } else {
                        showErrorDialog(Enquiry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // Exceptions are printed and reported to Crashlytics without a dialog.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the inherited dismissProgressDialog whenever the screen pauses, even mid-request.
        dismissProgressDialog();
    }
}
