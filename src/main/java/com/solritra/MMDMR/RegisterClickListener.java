/*
 * Validates the registration sheet and, if each field passes, sends the add-customer request while
 * a progress dialog is shown, leaving the reply to AddCustomerCallback. It reads the inputs
 * through the screen's package-private fields, and the callback reaches the screen again through
 * this listener's host.
 */
package com.solritra.MMDMR;

import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.UserSession;

class RegisterClickListener implements View.OnClickListener {

    final MMMTSend host;

    RegisterClickListener(MMMTSend host){
        this.host = host;
    }

    @Override
    public void onClick(View view) {

        String otp = host.otpInput.getText().toString();
        String mobileNo = host.registerMobileInput.getText().toString();
        String firstName = host.firstNameInput.getText().toString();
        String lastName = host.lastNameInput.getText().toString();
        String pincode = host.pincodeInput.getText().toString();
        // The checks run in a fixed order and stop at the first failure, which shows a message and
        // focuses that field: OTP, mobile, first name, last name, pincode.
        if(otp.isEmpty()){
            host.basePage.showErrorMessage(host, "Kindly Provide OTP");
            host.otpInput.requestFocus();
            return;
        }
        if(mobileNo.isEmpty()){
            host.basePage.showErrorMessage(host, "Kindly Provide Sender Mobile No.");
            host.registerMobileInput.requestFocus();
            return;
        }
        else if(mobileNo.length() != 10){
            host.basePage.showErrorMessage(host, "Kindly Provide 10 Digit Sender Mobile No.");
            host.registerMobileInput.requestFocus();
            return;
        }
        else if(firstName.isEmpty()){
            host.basePage.showErrorMessage(host, "Kindly Provide Sender Name");
            host.firstNameInput.requestFocus();
            return;
        }
        else if(lastName.isEmpty()){
            host.basePage.showErrorMessage(host, "Kindly Provide Sender Name");
            host.lastNameInput.requestFocus();
            return;
        }
        else if(pincode.isEmpty()){
            host.basePage.showErrorMessage(host, "Kindly Provide Sender Pincode");
            host.pincodeInput.requestFocus();
            return;
        }

        String sAddCust = RequestBuilder.buildAddCustomerRequest("MMCR", mobileNo, firstName, lastName, pincode, otp);

        final String requestBody = host.helper.buildSoapEnvelope(sAddCust,  "MM_AddCustomer");
        // The progress dialog is shown before posting, and AddCustomerCallback closes it on every
        // outcome.
        BasePage.showProgressDialog(host);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(UserSession.getBaseUrl() + "DMRService.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(requestBody.getBytes());
        request.setTag("MM_AddCustomer");
        request.setPriority(Priority.HIGH);
        request.build().getAsString(new AddCustomerCallback(this, mobileNo));
    }
}
