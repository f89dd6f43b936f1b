/*
 * Fifteen string resource ids as static constants. MainActivity uses dialog_ok_button as its
 * message dialog's button label. It uses nperror_occured as the text shown when a web service call
 * fails or its reply cannot be parsed. These are ids, so getString or setText must resolve them to
 * text.
 */
package com.nornenix;

/**
 * The R.string ids this package reads through this class; each equals the R.string field of the same name.
 */
public final class StringIds {
    public static final int _1000 = R.string._1000;
    public static final int _1500 = R.string._1500;
    public static final int _2000 = R.string._2000;
    public static final int _3000 = R.string._3000;
    public static final int _500 = R.string._500;
    public static final int _5000 = R.string._5000;
    public static final int dialog_no_button = R.string.dialog_no_button;
    public static final int dialog_ok_button = R.string.dialog_ok_button;
    public static final int dialog_yes_button = R.string.dialog_yes_button;
    public static final int np_selectedservies = R.string.np_selectedservies;
    public static final int nperror_occured = R.string.nperror_occured;
    public static final int nprdservicestatus = R.string.nprdservicestatus;
    public static final int nprdservicestatusother = R.string.nprdservicestatusother;
    public static final int plsenteraaharno = R.string.plsenteraaharno;
    public static final int plsentermobileno = R.string.plsentermobileno;
}
