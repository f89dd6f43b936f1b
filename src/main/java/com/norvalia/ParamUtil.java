/*
 * Wraps the OTP in a VOTP request, and RequestBuilder adds the member's MOBILENO and SMSPWD.
 */
package com.norvalia;

import com.norvalia.model.ApiResponse;

/**
 * The value of the ValidateOTP form post: the OTP with the mobile number that logged in.
 */
public class ParamUtil {

    public static String encodeParam(String otp) {
        return RequestBuilder.build("VOTP", "OTP", otp);
    }
}
