/*
 * Holds the string ids the package reads through this class. Each constant copies its R.string
 * field, so a missing string resource fails to compile here.
 */
package com.solritra.MMDMR;

/**
 * The R.string ids this package reads through this class; each equals the R.string field of the same name.
 */
public final class StringRes {
    public static final int checkinternet = R.string.checkinternet;
    public static final int common_error = R.string.common_error;
    public static final int dialog_ok_button = R.string.dialog_ok_button;
    public static final int ip_add_beneficiary = R.string.ip_add_beneficiary;
    public static final int ip_report = R.string.ip_report;
    public static final int plsselectbank = R.string.plsselectbank;
}
