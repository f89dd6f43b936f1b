/*
 * Four colour resource ids as static constants. They are ids, not colour values, so a caller must
 * resolve them through the resources before painting with them.
 */
package com.nornenix;

/**
 * The R.color ids this package reads through this class; each equals the R.color field of the same name.
 */
public final class ColorIds {
    public static final int dialogErrorBackgroundColor = R.color.dialogErrorBackgroundColor;
    public static final int dialogInfoBackgroundColor = R.color.dialogInfoBackgroundColor;
    public static final int dialogSuccessBackgroundColor = R.color.dialogSuccessBackgroundColor;
    public static final int white = R.color.white;
}
