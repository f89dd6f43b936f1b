/*
 * Three array resource ids as static constants. The arrays' contents live in resources and are not
 * read here.
 */
package com.nornenix;

/**
 * The R.array ids this package reads through this class; each equals the R.array field of the same name.
 */
public final class ArrayIds {
    public static final int NPRDservicePackage = R.array.NPRDservicePackage;
    public static final int NPRDserviceType = R.array.NPRDserviceType;
    public static final int np_statusttOption = R.array.np_statusttOption;
}
