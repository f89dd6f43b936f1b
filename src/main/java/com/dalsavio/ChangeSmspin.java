/*
 * Changes the SMS PIN. The submit handler checks the old PIN through the inherited validateSmsPin
 * and requires a new PIN of exactly four characters that matches its confirmation. It then sends
 * the old and new PIN through ApiRequest with the action "ChangeSMSPin". On status "0" the new PIN
 * is handed to ApiResponse.setSmsPassword before the success dialog appears. Back always finishes
 * this screen and returns to settingList.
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
 * Changes the SMS PIN (settings row txt_changesmspin). The old PIN is checked as every payment
 * checks it; on a "0" status the new PIN is the one later requests send.
 */
public class ChangeSmspin extends BaseActivity {
	EditText oldPinEdit, newPinEdit, confirmPinEdit;
	Button submitButton;

	@Override
	public void onBackPressed() {
		finish();
		Intent i = new Intent(this, settingList.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changesmspin);

		setupToolbar();
		showToolbarTitle(getResources().getString(R.string.txt_changesmspin));

		ImageView imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		submitButton = (Button) findViewById(R.id.btn_changesmspin);
		oldPinEdit = (EditText) findViewById(R.id.oldpin);
		newPinEdit = (EditText) findViewById(R.id.newpin);
		confirmPinEdit = (EditText) findViewById(R.id.confirmpin);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String oldpin = oldPinEdit.getText().toString();
				final String newpin = newPinEdit.getText().toString();

				// The old PIN goes through validateSmsPin, and its failure text comes from the
				// inherited validationMessage; the new PIN is checked inline instead.
				if (!validateSmsPin(ChangeSmspin.this, oldpin)) {
					showErrorDialog(ChangeSmspin.this, validationMessage, R.drawable.error);
					oldPinEdit.requestFocus();
					return;
				}
				if (newpin.length() == 0) {
					showErrorDialog(ChangeSmspin.this, getResources().getString(R.string.plsentersmspin), R.drawable.error);
					newPinEdit.requestFocus();
					return;
				}
				// Only the length is tested: "12345" fails here with plsdigitsmspin, while any
				// four characters go on to the confirmation check. The empty case above runs first
				// so it gets its own message.
				if (newpin.length() != 4) {
					showErrorDialog(ChangeSmspin.this, getResources().getString(R.string.plsdigitsmspin), R.drawable.error);
					newPinEdit.requestFocus();
					return;
				}
				if (!newpin.equals(confirmPinEdit.getText().toString())) {
					showErrorDialog(ChangeSmspin.this, getResources().getString(R.string.pin_mismatch), R.drawable.error);
					confirmPinEdit.requestFocus();
					return;
				}

				try {
					if (isNetworkAvailable(ChangeSmspin.this)) {
						new ApiRequest(ChangeSmspin.this, new ApiCallback() {
							@Override
							public void onResponse(String result) {
								if (ApiResponse.getStatusCode().equals("0")) {
									// Stored before the dialog and only on status "0", so a failed
									// request leaves ApiResponse untouched. newpin is final so the
									// callback can capture it.
									ApiResponse.setSmsPassword(newpin);
									AlertDialog.Builder builder = new AlertDialog.Builder(ChangeSmspin.this);
									builder.setTitle(R.string.app_name);
									builder.setMessage(ApiResponse.getStatusMessage());
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											oldPinEdit.setText("");
											newPinEdit.setText("");
											confirmPinEdit.setText("");
										}
									});
									builder.show();
								} else {
									showErrorDialog(ChangeSmspin.this, ApiResponse.getStatusMessage(), R.drawable.error);
								}
							}
						}, oldpin, newpin).execute("ChangeSMSPin");
					} else {
						showErrorDialog(ChangeSmspin.this, getResources().getString(R.string.checkinternet), R.drawable.error);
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
		// Calls the inherited dismissProgressDialog whenever the screen pauses, including while a
		// request is still in flight.
		dismissProgressDialog();
	}
}
