/*
 * Gives the state table name a second alias for DatabaseHelper lookups.
 */
package com.norvalia.HelperLib;

/**
 * Table names under the names the money-transfer screens use.
 */
public class HelperConstants {

    public static final String STATES = DatabaseHelper.STATE_TABLE;
}
