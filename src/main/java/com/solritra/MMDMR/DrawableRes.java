/*
 * Holds the single drawable id that the package's code reads through this class.
 */
package com.solritra.MMDMR;

/**
 * The R.drawable ids this package reads through this class; each equals the R.drawable field of the same name.
 */
public final class DrawableRes {
    public static final int ic_success = R.drawable.ic_success;
}
