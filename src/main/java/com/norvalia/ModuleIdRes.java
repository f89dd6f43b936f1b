package com.norvalia;

/**
 * The R.id ids this package reads through this class; each equals the R.id field of the same name.
 */
public final class ModuleIdRes {
    public static final int back = R.id.back;
}
