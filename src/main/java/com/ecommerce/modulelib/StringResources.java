/*
 * Holds two string resource ids as static constants; nothing here reads or formats the strings.
 */
package com.ecommerce.modulelib;

/**
 * The R.string ids this package reads through this class; each equals the R.string field of the same name.
 */
public final class StringResources {
    public static final int app_name = R.string.app_name;
    public static final int inconvinience = R.string.inconvinience;
}
