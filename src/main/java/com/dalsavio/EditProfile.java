/*
 * Edits the profile details. onCreate pre-fills eight fields from the static ApiResponse getters.
 * The update button validates them, sends them through ApiRequest with the action "UpdateProfile",
 * and on status "0" writes the same values back into ApiResponse. Only first name and firm name
 * are required; the rest are sent trimmed, possibly empty. The back icon delegates to
 * onBackPressed.
 */
package com.dalsavio;

import android.app.AlertDialog;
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
 * Edits the member's own details (UpdateProfile), filled from the login reply. Started by
 * ProfileFragment's edit header and MyProfile's edit button, on top of them; Back returns there.
 * On a "0" status ApiResponse keeps the new details.
 */
public class EditProfile extends BaseActivity {
    EditText firstNameEdit, lastNameEdit, firmEdit, birthDateEdit, emailEdit, addressEdit, cityEdit, pincodeEdit;
    Button updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofile);
        setupToolbar();
        showToolbarTitle(getResources().getString(R.string.editprofile));

        ImageView imgBack = (ImageView) findViewById(R.id.back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        firstNameEdit = (EditText) findViewById(R.id.edit_fname);
        lastNameEdit = (EditText) findViewById(R.id.edit_lname);
        firmEdit = (EditText) findViewById(R.id.edit_firm);
        birthDateEdit = (EditText) findViewById(R.id.edit_dob);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        cityEdit = (EditText) findViewById(R.id.edit_city);
        pincodeEdit = (EditText) findViewById(R.id.edit_pincode);
        updateButton = (Button) findViewById(R.id.btn_editprofile);

        // Reads the current ApiResponse values; the success path below writes the edited values
        // back through the matching setters.
        firstNameEdit.setText(ApiResponse.getFirstName());
        lastNameEdit.setText(ApiResponse.getLastName());
        firmEdit.setText(ApiResponse.getFirmName());
        birthDateEdit.setText(ApiResponse.getBirthDate());
        emailEdit.setText(ApiResponse.getEmail());
        addressEdit.setText(ApiResponse.getAddress());
        cityEdit.setText(ApiResponse.getCity());
        pincodeEdit.setText(ApiResponse.getPincode());

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All eight values are captured as final strings at click time, so the callback
                // stores exactly what was sent, even if the fields are edited while the request
                // runs.
                final String firstName = firstNameEdit.getText().toString().trim();
                final String lastName = lastNameEdit.getText().toString().trim();
                final String firm = firmEdit.getText().toString().trim();
                final String birthDate = birthDateEdit.getText().toString().trim();
                final String email = emailEdit.getText().toString().trim();
                final String address = addressEdit.getText().toString().trim();
                final String city = cityEdit.getText().toString().trim();
                final String pincode = pincodeEdit.getText().toString().trim();

                // Checks run first name, then firm name, stopping at the first failure; after
                // trimming, a field of spaces counts as empty.
                if (firstName.length() == 0) {
                    showErrorDialog(EditProfile.this, getResources().getString(R.string.plsentername), R.drawable.error);
                    firstNameEdit.requestFocus();
                    return;
                }
                if (firm.length() == 0) {
                    showErrorDialog(EditProfile.this, getResources().getString(R.string.plsenterfirmname), R.drawable.error);
                    firmEdit.requestFocus();
                    return;
                }

                try {
                    if (isNetworkAvailable(EditProfile.this)) {
                        new ApiRequest(EditProfile.this, new ApiCallback() {
                            @Override
                            public void onResponse(String result) {
                                if (ApiResponse.getStatusCode().equals("0")) {
                                    ApiResponse.setFirstName(firstName);
                                    ApiResponse.setLastName(lastName);
                                    // The combined name is first and last name joined by one
                                    // space, so an empty last name leaves a trailing space: "X"
                                    // and "" give "X ".
                                    ApiResponse.setName(firstName + " " + lastName);
                                    ApiResponse.setFirmName(firm);
                                    ApiResponse.setBirthDate(birthDate);
                                    ApiResponse.setEmail(email);
                                    ApiResponse.setAddress(address);
                                    ApiResponse.setCity(city);
                                    ApiResponse.setPincode(pincode);
                                    // A positive button with a null listener only closes the
                                    // dialog; the fields keep the edited values, unlike the other
                                    // forms here, which clear theirs on success.
                                    new AlertDialog.Builder(EditProfile.this).setTitle(R.string.app_name)
                                            .setMessage(ApiResponse.getStatusMessage()).setPositiveButton("OK", null).show();
                                } else {
                                    // On any other status ApiResponse keeps its old values, so the
                                    // fields on screen may differ from the stored profile until
                                    // the next successful update.
                                    showErrorDialog(EditProfile.this, ApiResponse.getStatusMessage(), R.drawable.error);
                                }
                            }
                        }, firstName, lastName, firm, birthDate, email, address, city, pincode).execute("UpdateProfile");
                    } else {
                        showErrorDialog(EditProfile.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // Exceptions are printed and reported to Crashlytics; ApiResponse is left
                    // untouched.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the inherited dismissProgressDialog whenever the screen pauses.
        dismissProgressDialog();
    }
}
