/*
 * Two static levels that stay 0 until assigned elsewhere.
 */
package com.norvalia;

/**
 * Levels that decide whether DTH offers the online payment choice beside the wallet.
 */
public class PaymentConfig {

    public static int gatewayLevel, walletLevel;
}
