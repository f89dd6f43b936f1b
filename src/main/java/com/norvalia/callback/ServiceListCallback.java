/*
 * A single-method callback for the operator services loaded from the server.
 */
package com.norvalia.callback;

import com.norvalia.model.OperatorItem;

import java.util.ArrayList;

/** Receives the service list (GetServiceList) once it is stored in the service table. */
public interface ServiceListCallback {

    void onServiceListLoaded(ArrayList<OperatorItem> services);
}
