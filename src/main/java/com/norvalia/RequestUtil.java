/*
 * Builds LOGOUT, which carries only the member's MOBILENO and SMSPWD.
 */
package com.norvalia;

/**
 * The request of the DoLogout form post (field sRequest).
 */
public class RequestUtil {

    public static String buildLogoutRequest() {
        return RequestBuilder.build("LOGOUT");
    }
}
