/*
 * Two static ints, 0 until assigned; the class has no logic.
 */
package com.norvalia;

/**
 * The member's user type and the type from which the full report list is shown (ReportFragment).
 */
public class AppData {

    public static int userType, reportsInclude;
}
