/*
 * Gives the package's code one place to read these two color ids; each constant holds its R.color
 * value.
 */
package com.solritra.MMDMR;

/**
 * The R.color ids this package reads through this class; each equals the R.color field of the same name.
 */
public final class ColorRes {
    public static final int dialogSuccessBackgroundColor = R.color.dialogSuccessBackgroundColor;
    public static final int white = R.color.white;
}
