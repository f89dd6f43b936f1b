/*
 * One required refresh hook and three optional loading hooks. The defaults do nothing, so
 * implementers override only what they need.
 */
package com.norvalia.callback;

/**
 * A screen that reloads or updates itself after a dialog or list row has finished its request.
 */
public interface RefreshListener {

    void refresh();

    /** Loading hooks a screen may override; nothing in the app calls them. */
    default void onLoadStarted() {
    }

    default void onLoadProgress(int percent) {
    }

    default void onLoadFinished() {
    }
}
