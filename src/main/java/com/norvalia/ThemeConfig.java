/*
 * Starts as "" and changes only when something assigns it.
 */
package com.norvalia;

/**
 * The theme name saved in the theme table, read at login.
 */
public class ThemeConfig {

    public static String themeName = "";
}
