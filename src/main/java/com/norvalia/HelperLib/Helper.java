/*
 * Holds nothing; its constructor ignores the context it is given.
 */
package com.norvalia.HelperLib;

import android.content.Context;

/**
 * Built by Postpaid and TopupTransfer, which keep no reference and call nothing on it.
 */
public class Helper {

    public Helper(Context context) {
    }
}
