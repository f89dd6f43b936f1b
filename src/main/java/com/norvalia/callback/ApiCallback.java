/*
 * A single-method callback that receives a request's result as a string.
 */
package com.norvalia.callback;

/**
 * Receives a request's outcome once its reply has been read into ApiResponse: the status code for
 * most requests, or the reply text where the request says so.
 */
public interface ApiCallback {

    void onResponse(String response);
}
