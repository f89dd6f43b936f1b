/*
 * Four drawable ids as static constants. MainActivity passes nperror as the icon of its error
 * message dialog.
 */
package com.nornenix;

/**
 * The R.drawable ids this package reads through this class; each equals the R.drawable field of the same name.
 */
public final class DrawableIds {
    public static final int ic_dialog_error = R.drawable.ic_dialog_error;
    public static final int ic_dialog_info = R.drawable.ic_dialog_info;
    public static final int ic_success = R.drawable.ic_success;
    public static final int nperror = R.drawable.nperror;
}
