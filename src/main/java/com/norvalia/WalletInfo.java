/*
 * Two static ints that stay 0 until assigned elsewhere.
 */
package com.norvalia;

/**
 * Wallet balance and credit limit that decide whether Postpaid offers the online payment choice.
 */
public class WalletInfo {

    public static int walletBalance, creditLimit;
}
