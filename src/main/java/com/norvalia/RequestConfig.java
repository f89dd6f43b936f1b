/*
 * A timeout in milliseconds; it is not final, so code may change it at runtime.
 */
package com.norvalia;

/**
 * Request settings of the e-commerce requests.
 */
public class RequestConfig {

    public static int timeout = 60000;
}
