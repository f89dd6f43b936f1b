/*
 * A single-method callback for the members loaded from the server.
 */
package com.norvalia.callback;

import com.norvalia.model.MemberItem;

import java.util.ArrayList;

/** Receives the member list (GetMemberList) once it is stored in the member table. */
public interface MemberListCallback {

    void onMemberListLoaded(ArrayList<MemberItem> members);
}
