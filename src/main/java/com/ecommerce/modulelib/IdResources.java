/*
 * Exposes the product list view id to this package as a constant.
 */
package com.ecommerce.modulelib;

/**
 * The R.id ids this package reads through this class; each equals the R.id field of the same name.
 */
public final class IdResources {
    public static final int product_listview = R.id.product_listview;
}
