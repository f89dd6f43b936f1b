/*
 * Holds the layout ids the package inflates through this class. Each constant copies its R.layout
 * field, so a renamed or deleted layout fails to compile here rather than at the inflate call.
 */
package com.solritra.MMDMR;

/**
 * The R.layout ids this package reads through this class; each equals the R.layout field of the same name.
 */
public final class LayoutRes {
    public static final int fragment_horizontal = R.layout.fragment_horizontal;
    public static final int item_recycler_view = R.layout.item_recycler_view;
    public static final int listview_raw = R.layout.listview_raw;
    public static final int mm_addrecepients = R.layout.mm_addrecepients;
    public static final int mm_mtreportdetails = R.layout.mm_mtreportdetails;
    public static final int mm_mtreportinput = R.layout.mm_mtreportinput;
    public static final int mm_report_status_row = R.layout.mm_report_status_row;
    public static final int select_banklist = R.layout.select_banklist;
}
