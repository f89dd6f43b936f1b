/*
 * Shared static value that SizeNotifierRelativeLayout subtracts when it measures the keyboard.
 */
package com.dalsavio;

/** The status bar's height in pixels, which Chat_main_Activity measures on start. */
public class ScreenMetrics {

    public static int statusBarHeight;
}
