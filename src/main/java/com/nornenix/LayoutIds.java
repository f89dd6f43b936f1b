/*
 * Three layout resource ids as static constants, for screens to inflate or set as their content.
 */
package com.nornenix;

/**
 * The R.layout ids this package reads through this class; each equals the R.layout field of the same name.
 */
public final class LayoutIds {
    public static final int np_aeps = R.layout.np_aeps;
    public static final int np_listview_raw = R.layout.np_listview_raw;
    public static final int npprogress_dialog = R.layout.npprogress_dialog;
}
