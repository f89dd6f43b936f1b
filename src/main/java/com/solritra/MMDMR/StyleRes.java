/*
 * Holds the single style id the package reads through this class.
 */
package com.solritra.MMDMR;

/**
 * The R.style ids this package reads through this class; each equals the R.style field of the same name.
 */
public final class StyleRes {
    public static final int DialogSlideAnim = R.style.DialogSlideAnim;
}
