/*
 * Applies two fixed settings to a given BottomNavigationView: labels shown on every item and
 * horizontal item translation turned off. Being static and stateless, repeated calls just reapply
 * them.
 */
package com.dalsavio;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Sets up HomePage's bottom navigation: every tab shows its label and the items don't shift.
 */
public class BottomNavigationHelper {

    public static void configure(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
