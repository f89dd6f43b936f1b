package com.dalsavio;

import android.app.DialogFragment;

/**
 * Opened by ServiceGridAdapter (tile redeem): redeems earned discount. Only the class is written so
 * far, for the grid to compile.
 */
public class RedeemDialog extends DialogFragment {
}
