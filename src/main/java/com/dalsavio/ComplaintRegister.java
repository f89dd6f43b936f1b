/*
 * Registers a support complaint. Only the remarks are required; the transaction number and subject
 * are sent as typed, even when empty. The three trimmed values go to ApiRequest with the action
 * "ComplaintRegister", and the callback reads the outcome from the static ApiResponse. Back
 * reopens HomePage with the extra backpage=support and FLAG_ACTIVITY_CLEAR_TOP.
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
 * Support row txt_complaint: registers a complaint (ComplaintRegister), about a transaction when its
 * number is given; the server answers with the complaint number.
 */
public class ComplaintRegister extends BaseActivity {
    EditText trnNoEdit, subjectEdit, remarksEdit;
    Button submitButton;

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(ComplaintRegister.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing HomePage in the task are
        // finished; the string extra backpage = "support" travels with the intent.
        intent.putExtra("backpage", "support");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaintregister);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.txt_complaint));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        trnNoEdit = (EditText) findViewById(R.id.cmp_trnno);
        subjectEdit = (EditText) findViewById(R.id.cmp_subject);
        remarksEdit = (EditText) findViewById(R.id.cmp_remarks);
        submitButton = (Button) findViewById(R.id.btn_complaint);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so remarks of only spaces count as empty and stop here
                // with plsenterremarks.
                String remarks = remarksEdit.getText().toString().trim();
                if (remarks.length() == 0) {
                    showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.plsenterremarks), R.drawable.error);
                    remarksEdit.requestFocus();
                    return;
                }
                try {
                    if (isNetworkAvailable(ComplaintRegister.this)) {
                        // Arguments go in the order transaction number, subject, remarks; the
                        // first two are read and trimmed at the moment the request is built.
                        new ApiRequest(ComplaintRegister.this, new ApiCallback() {
                            @Override
                            public void onResponse(String result) {
                                // Success is status code "0" in ApiResponse. The server's message
                                // is shown as given, and OK clears all three fields so the form is
                                // ready for another complaint.
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintRegister.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(ApiResponse.getStatusMessage());
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            trnNoEdit.setText("");
                                            subjectEdit.setText("");
                                            remarksEdit.setText("");
                                        }
                                    });
                                    builder.show();
                                } else {
                                    showErrorDialog(ComplaintRegister.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                }
                            }
                        }, trnNoEdit.getText().toString().trim(), subjectEdit.getText().toString().trim(), remarks)
                                .execute("ComplaintRegister");
                    } else {
                        showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // Any exception while building or starting the request is printed and sent to
                    // Crashlytics; no dialog is shown for it.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the inherited dismissProgressDialog whenever the screen pauses, so it also runs
        // while a request started here is still pending.
        dismissProgressDialog();
    }
}
