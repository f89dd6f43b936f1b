package com.norvalia;

/**
 * Request codes.
 */
public class AppConstants {

    /** MMMTSend opens MMAddRecipient for a result under this code. */
    public static final int REQUEST_ADD_RECIPIENT = 101;
}
