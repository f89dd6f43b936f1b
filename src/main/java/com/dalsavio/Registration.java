/*
 * At creation the state spinner is built from the local state table, with the names in the same
 * order as the StateItem list, so one spinner position indexes both. The submit tap checks three
 * required fields, maps the chosen position to a state id, and runs an ApiRequest named
 * Registration with every field trimmed. Its callback reads the outcome from ApiResponse's static
 * status. A status of "0" shows the server message with an OK that returns home; any other status
 * shows it as an error and leaves the form filled in.
 */
package com.dalsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.callback.ApiCallback;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.StateItem;
import com.norvalia.request.ApiRequest;

import java.util.ArrayList;

/**
 * Grid tile txt_Registration: registers a new member under the logged-in member (Registration). The
 * states come from the state table HomePage fills; the server sends the new member's login details
 * to the new mobile number and answers with the member code.
 */
public class Registration extends BaseActivity {
    EditText firstNameEdit, lastNameEdit, firmEdit, mobileEdit, emailEdit, addressEdit, cityEdit, pincodeEdit, birthDateEdit;
    Spinner stateSpinner;
    Button submitButton;
    ArrayList<StateItem> states;

    @Override
    public void onBackPressed() {
        // Finished first, then HomePage is brought back with CLEAR_TOP and backpage "home" so that
        // a second copy is not stacked.
        finish();
        Intent intent = new Intent(Registration.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.txt_Registration));
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        firstNameEdit = (EditText) findViewById(R.id.reg_fname);
        lastNameEdit = (EditText) findViewById(R.id.reg_lname);
        firmEdit = (EditText) findViewById(R.id.reg_firm);
        mobileEdit = (EditText) findViewById(R.id.reg_mobile);
        emailEdit = (EditText) findViewById(R.id.reg_email);
        addressEdit = (EditText) findViewById(R.id.reg_address);
        cityEdit = (EditText) findViewById(R.id.reg_city);
        stateSpinner = (Spinner) findViewById(R.id.reg_state);
        pincodeEdit = (EditText) findViewById(R.id.reg_pincode);
        birthDateEdit = (EditText) findViewById(R.id.reg_dob);
        submitButton = (Button) findViewById(R.id.btn_registration);

        // Read once, so states added to the table later appear only when the screen is created
        // again.
        states = loadStates(this, DatabaseHelper.STATE_TABLE);
        ArrayList<String> stateNames = new ArrayList<>();
        for (StateItem state : states) {
            stateNames.add(state.getStateName());
        }
        // Only the names go into the adapter; the ids stay in states and are looked up by position
        // on submit.
        stateSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stateNames));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameEdit.getText().toString().trim();
                String firm = firmEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                // Only first name, firm name and a 10-character mobile are required; last name,
                // email, address, city, pincode and birth date are sent even when empty.
                if (firstName.length() == 0) {
                    showErrorDialog(Registration.this, getResources().getString(R.string.plsentername), R.drawable.error);
                    firstNameEdit.requestFocus();
                    return;
                }
                if (firm.length() == 0) {
                    showErrorDialog(Registration.this, getResources().getString(R.string.plsenterfirmname), R.drawable.error);
                    firmEdit.requestFocus();
                    return;
                }
                if (mobile.length() != 10) {
                    showErrorDialog(Registration.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileEdit.requestFocus();
                    return;
                }
                int position = stateSpinner.getSelectedItemPosition();
                // An empty spinner, as when the state table has no rows, reports -1 and sends an
                // empty state id; position 3 sends the id of the fourth StateItem.
                String stateId = position < 0 ? "" : String.valueOf(states.get(position).getStateId());
                try {
                    if (isNetworkAvailable(Registration.this)) {
                        new ApiRequest(Registration.this, new ApiCallback() {
                            @Override
                            public void onResponse(String result) {
                                // The result string is ignored; the status comes from ApiResponse,
                                // where "0" means success.
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(ApiResponse.getStatusMessage());
                                    // Unlike ForgetPwd's success dialog this one can be cancelled,
                                    // and only OK leaves the screen; dismissing it any other way
                                    // keeps the form.
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            onBackPressed();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    showErrorDialog(Registration.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                }
                            }
                        }, firstName, lastNameEdit.getText().toString().trim(), firm, mobile,
                                emailEdit.getText().toString().trim(), addressEdit.getText().toString().trim(),
                                cityEdit.getText().toString().trim(), stateId, pincodeEdit.getText().toString().trim(),
                                birthDateEdit.getText().toString().trim()).execute("Registration");
                    } else {
                        showErrorDialog(Registration.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // An exception while starting the request is printed and logged to
                    // Crashlytics, but the user is shown no message.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a progress dialog left open when the screen is paused.
        dismissProgressDialog();
    }
}
