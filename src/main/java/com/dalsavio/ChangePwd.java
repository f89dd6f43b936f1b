/*
 * Changes the login password. The submit handler validates the fields locally and sends the old
 * and new password through ApiRequest with the action "ChangePassword". It then reacts to the
 * status the callback finds in the shared static ApiResponse. The SMS PIN field is shown and
 * checked only when ApiResponse.isSmsPinRequired() is true. Leaving the screen always finishes it
 * and reopens settingList with FLAG_ACTIVITY_CLEAR_TOP.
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
import com.google.android.material.textfield.TextInputLayout;

/**
 * Changes the login password (settings row txt_changepwd). Input is checked locally first, as at
 * login; the server checks the old password.
 */
public class ChangePwd extends BaseActivity {
	EditText oldPwdEdit, newPwdEdit, confirmPwdEdit, smsPinEdit;
	Button submitButton;
	TextInputLayout smsPinLayout;

	@Override
	public void onBackPressed() {
		// finish() runs first so this screen does not stay in the back stack; CLEAR_TOP finishes
		// any activities above an existing settingList in the task.
		finish();
		Intent i = new Intent(this, settingList.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);

		setupToolbar();
		showToolbarTitle(getResources().getString(R.string.txt_changepwd));

		ImageView imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		submitButton = (Button) findViewById(R.id.btn_changepwd);
		oldPwdEdit = (EditText) findViewById(R.id.oldpwd);
		newPwdEdit = (EditText) findViewById(R.id.newpwd);
		confirmPwdEdit = (EditText) findViewById(R.id.confirmpwd);
		smsPinEdit = (EditText) findViewById(R.id.smspin);
		smsPinLayout = (TextInputLayout) findViewById(R.id.changepwd_smspin);

		// Decided once at creation: if isSmsPinRequired() changes later, the field's visibility
		// stays as set here, while the click check below reads the current value.
		smsPinLayout.setVisibility(ApiResponse.isSmsPinRequired() ? View.VISIBLE : View.GONE);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String oldpwd = oldPwdEdit.getText().toString();
				final String newpwd = newPwdEdit.getText().toString();
				final String smspin = smsPinEdit.getText().toString();

				// Checks run in a fixed order and stop at the first failure, so only one error
				// dialog appears. Nothing is trimmed: an old password made only of spaces passes
				// both this check and the next.
				if (oldpwd.length() == 0 || newpwd.length() == 0) {
					showErrorDialog(ChangePwd.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
					return;
				}
				// Rejects any new password containing a single quote, double quote or space, e.g.
				// "ab c"; the old password gets no such check.
				if (newpwd.contains("'") || newpwd.contains("\"") || newpwd.contains(" ")) {
					showErrorDialog(ChangePwd.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
					newPwdEdit.requestFocus();
					return;
				}
				if (!newpwd.equals(confirmPwdEdit.getText().toString())) {
					showErrorDialog(ChangePwd.this, getResources().getString(R.string.pwd_mismatch), R.drawable.error);
					confirmPwdEdit.requestFocus();
					return;
				}
				// validationMessage is the inherited field shown after validateSmsPin returns
				// false; the PIN is checked only when isSmsPinRequired() is true at click time.
				if (ApiResponse.isSmsPinRequired() && !validateSmsPin(ChangePwd.this, smspin)) {
					showErrorDialog(ChangePwd.this, validationMessage, R.drawable.error);
					smsPinEdit.requestFocus();
					return;
				}

				try {
					if (isNetworkAvailable(ChangePwd.this)) {
						new ApiRequest(ChangePwd.this, new ApiCallback() {
							@Override
							public void onResponse(String result) {
								// The result string is not read; success is judged only by status
								// code "0" in ApiResponse, and OK on the success dialog clears all
								// four fields.
								if (ApiResponse.getStatusCode().equals("0")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(ChangePwd.this);
									builder.setTitle(R.string.app_name);
									builder.setMessage(ApiResponse.getStatusMessage());
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											oldPwdEdit.setText("");
											newPwdEdit.setText("");
											confirmPwdEdit.setText("");
											smsPinEdit.setText("");
										}
									});
									builder.show();
								} else {
									showErrorDialog(ChangePwd.this, ApiResponse.getStatusMessage(), R.drawable.error);
								}
							}
						}, oldpwd, newpwd).execute("ChangePassword");
					} else {
						showErrorDialog(ChangePwd.this, getResources().getString(R.string.checkinternet), R.drawable.error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}
}
