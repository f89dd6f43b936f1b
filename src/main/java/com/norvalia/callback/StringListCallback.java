/*
 * A single-method callback for a loaded list of strings.
 */
package com.norvalia.callback;

import java.util.ArrayList;

/** Receives a list of texts (notifications, payment modes). */
public interface StringListCallback {

    void onListLoaded(ArrayList<String> list);
}
