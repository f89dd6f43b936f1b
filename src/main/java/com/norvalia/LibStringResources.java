/*
 * Exposes R.string.error_occured as a constant of this class.
 */
package com.norvalia;

/**
 * The R.string ids this package reads through this class; each equals the R.string field of the same name.
 */
public final class LibStringResources {
    public static final int error_occured = R.string.error_occured;
}
