/*
 * Exposes R.drawable.error as a constant of this class.
 */
package com.norvalia;

/**
 * The R.drawable ids this package reads through this class; each equals the R.drawable field of the same name.
 */
public final class LibDrawableResources {
    public static final int error = R.drawable.error;
}
