/*
 * Reuses Utility_operator unchanged except for the title tag.
 */
package com.dalsavio;

import android.os.Bundle;

/**
 * The support tab's general information (filters.MenuAdapter, row genralinfo): Utility_operator's
 * grid of categories under the genralinfo title. A category opens OperatorGrid with the category
 * plus "tollfree", which lists its operators; each operator's screen shows its customer care.
 */
public class GeneralInformation extends Utility_operator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate, so the extra is already there when the
        // parent's onCreate runs.
        getIntent().putExtra("TAG", getResources().getString(R.string.genralinfo));
        super.onCreate(savedInstanceState);
    }
}
