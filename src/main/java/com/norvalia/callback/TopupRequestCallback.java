/*
 * A single-method callback for the top-up requests that were loaded.
 */
package com.norvalia.callback;

import com.norvalia.model.TopupRequestItem;

import java.util.ArrayList;

/** Receives the top-up requests sent to the member (GetTopupRequestList). */
public interface TopupRequestCallback {

    void onResult(ArrayList<TopupRequestItem> requests);
}
