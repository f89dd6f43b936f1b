/*
 * Reuses OperatorGrid unchanged apart from the dth_activation string, given both as the intent's
 * TAG extra and as the toolbar title.
 */
package com.dalsavio;

import android.os.Bundle;

/**
 * The home grid's DTH activation tile: OperatorGrid's DTH operators under the dth_activation title.
 * A row opens DTH for that operator, where the customer ID's details show the connection's status
 * and the recharge is paid.
 */
public class DTHActivation_connection extends OperatorGrid {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the extra is already on the intent while OperatorGrid's
        // onCreate runs.
        getIntent().putExtra("TAG", getResources().getString(R.string.dth_activation));
        super.onCreate(savedInstanceState);
        showToolbarTitle(getResources().getString(R.string.dth_activation));
    }
}
