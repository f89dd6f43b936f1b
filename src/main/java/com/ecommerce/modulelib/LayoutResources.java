/*
 * Holds two layout resource ids as static constants, set when the class is first loaded.
 */
package com.ecommerce.modulelib;

/**
 * The R.layout ids this package reads through this class; each equals the R.layout field of the same name.
 */
public final class LayoutResources {
    public static final int product_fragment_layout = R.layout.product_fragment_layout;
    public static final int row_products = R.layout.row_products;
}
