package com.ecommerce.modulelib;

import android.app.Activity;

/**
 * Called by ServiceGridAdapter (tile ecommerce) to open the e-commerce module. Only the entry point
 * is written so far, for the grid to compile; it opens nothing yet.
 */
public class EcommerceLauncher {

    public static void launch(Activity activity) {
    }
}
