/*
 * Screen that changes the signed-in user's mobile number. It checks the old and new numbers, and
 * the SMS PIN when ApiResponse requires one, then sends a ChangeMobileNo request. On success it
 * stores the new number in ApiResponse and the local user table, shows the server message, and
 * clears the form when OK is pressed. Back, from the toolbar or the device, goes to settingList.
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
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.request.ApiRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.dalsavio.crash.CrashHandler;

public class ChangeMobNo extends BaseActivity {
	EditText oldMobileEdit, newMobileEdit, smsPinEdit;
	Button submitButton;
	DatabaseHelper helper;
	TextInputLayout smsPinLayout;

	/**
	 * Starts settingList with CLEAR_TOP and a slide transition instead of calling super.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, settingList.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changemobno);

		// Installs the crash handler only if one is not already the default.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "ChangeMobileNo"));
		}

		setupToolbar();
		showToolbarTitle(getResources().getString(R.string.changemobileno));

		ImageView imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		submitButton = (Button) findViewById(R.id.btn_changemobno);
		smsPinEdit = (EditText) findViewById(R.id.smspin);
		oldMobileEdit = (EditText) findViewById(R.id.oldmobno);
		newMobileEdit = (EditText) findViewById(R.id.newmobno);
		smsPinLayout = (TextInputLayout) findViewById(R.id.changemob_smspin);

		helper = new DatabaseHelper(this);

		// The PIN field shows only when a PIN is required, and the same flag decides below whether
		// the PIN is validated.
		if (ApiResponse.isSmsPinRequired()) {
			smsPinLayout.setVisibility(View.VISIBLE);
			smsPinEdit.setVisibility(View.VISIBLE);
		} else {
			smsPinLayout.setVisibility(View.GONE);
			smsPinEdit.setVisibility(View.GONE);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String oldmob = oldMobileEdit.getText().toString();
				final String newmob = newMobileEdit.getText().toString();
				final String smspin = smsPinEdit.getText().toString();

				ApiResponse.getSmsPassword();
				String str_MobileNo = ApiResponse.getMobileNumber();

				// Checks run in order: old empty, new empty, same number, length, old number
				// matching the stored one. So "9876543210" entered twice fails with the
				// same-number error before the length check.
				if (oldmob.length() == 0) {
					showErrorDialog(ChangeMobNo.this, getResources().getString(R.string.plsentermobno),
							R.drawable.error);
					oldMobileEdit.requestFocus();
					return;
				}
				if (newmob.length() == 0) {
					showErrorDialog(ChangeMobNo.this, getResources().getString(R.string.plsentermobno),
							R.drawable.error);
					newMobileEdit.requestFocus();
					return;
				}

				if (newmob.equals(oldmob)) {
					showErrorDialog(ChangeMobNo.this, "New Mobile No must not same as Old Mobile No", R.drawable.error);
					return;
				}

				// Both numbers must be exactly 10 characters; focus goes to the new field even
				// when only the old one is wrong.
				if (newmob.length() != 10 || oldmob.length() != 10) {
					showErrorDialog(ChangeMobNo.this, getResources().getString(R.string.plsenterdigitmobno),
							R.drawable.error);
					newMobileEdit.requestFocus();
					return;
				}

				// Compared exactly against ApiResponse's stored number, with no trimming on either
				// side.
				if (!oldmob.equals(str_MobileNo)) {
					showErrorDialog(ChangeMobNo.this, getResources().getString(R.string.plsenteroldmobcorrect),
							R.drawable.error);
					oldMobileEdit.requestFocus();
					return;
				}

				if (ApiResponse.isSmsPinRequired()) {
					if (!validateSmsPin(ChangeMobNo.this, smspin)) {
						// The PIN check's own validationMessage is shown as the reason.
						showErrorDialog(ChangeMobNo.this, validationMessage, R.drawable.error);
						smsPinEdit.requestFocus();
						return;
					}
				}

				try {

					if (isNetworkAvailable(ChangeMobNo.this)) {
						// The old and new numbers are read from the fields again; the callback
						// judges the result by ApiResponse's static status code, not by the result
						// string.
						ApiRequest chreq = new ApiRequest(ChangeMobNo.this,
								new ApiCallback() {

									@Override
									public void onResponse(String result) {


										if (ApiResponse.getStatusCode().equals("0")) {
											
											AlertDialog.Builder builder = new AlertDialog.Builder(
													ChangeMobNo.this);
											builder.setTitle(R.string.app_name);
											builder.setMessage(ApiResponse.getStatusMessage());
											builder.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															oldMobileEdit.setText("");
															newMobileEdit.setText("");
															if (ApiResponse.isSmsPinRequired()) {
																smsPinEdit.setText("");
															}

															oldMobileEdit.requestFocus();
														}
													});

											// Saved before the dialog shows, because its OK button
											// blanks the fields and a later read would store an
											// empty number.
											ApiResponse.setMobileNumber(newMobileEdit.getText().toString());
											// The user table row is updated by old number to the
											// new number.
											helper.updateMobileNo(DatabaseHelper.USER_TABLE, newMobileEdit.getText().toString(), oldMobileEdit.getText().toString());
											
											builder.show();
										
										}
										else
										{
											ChangeMobNo.this.showErrorDialog(ChangeMobNo.this, ApiResponse.getStatusMessage(), R.drawable.error);
										}											

									}
								}, oldMobileEdit.getText().toString(), newMobileEdit.getText().toString());

						// The request type passed to execute selects the change-number call.
						chreq.execute("ChangeMobileNo");
					} else {
						showErrorDialog(ChangeMobNo.this,
								getResources().getString(R.string.checkinternet), R.drawable.error);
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
		// Closes any progress dialog so it does not outlive the screen.
		dismissProgressDialog();
	}
}
