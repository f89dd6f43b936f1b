/*
 * Holds a one-minute timeout and the name of the form field that carries each request.
 */
package com.norvalia;

/**
 * Settings of the form posts (ValidateOTP, TopupRequestAction).
 */
public class RequestConstants {

    public static final int TIMEOUT = 60000;

    /** The form field that carries the request. */
    public static final String PARAM_KEY = "sRequest";
}
