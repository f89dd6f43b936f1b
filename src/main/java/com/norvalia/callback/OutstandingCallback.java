/*
 * A single-method callback for the member outstanding list.
 */
package com.norvalia.callback;

import com.norvalia.model.MemberOutstanding;

import java.util.ArrayList;

/** Receives the outstanding rows of GetMemberOutstanding. */
public interface OutstandingCallback {

    void onOutstandingLoaded(ArrayList<MemberOutstanding> list);
}
