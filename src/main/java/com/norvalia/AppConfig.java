/*
 * Static holders with no logic; both levels stay 0 until assigned. REQUEST_CODE_NP is a
 * compile-time constant that is inlined into callers.
 */
package com.norvalia;

/**
 * The member's level and the level from which the retailer screens apply (from the login reply's
 * FROM and TO), and the request code of the partner service screen.
 */
public class AppConfig {

    public static int currentLevel, requiredLevel;

    /** HomePage handles this result (StatusCode and Message extras). */
    public static final int REQUEST_CODE_NP = 1236;
}
