/*
 * Holds one shared timeout of 60000 milliseconds, which is one minute.
 */
package com.norvalia;

/**
 * Request settings of the wallet and receipt requests.
 */
public class Constants {

    public static final int SOCKET_TIMEOUT = 60000;
}
