/*
 * Callbacks that a hosting screen may receive from dialogs, adapters and payment flows. Every
 * method has an empty default, so an implementing screen overrides only the ones it needs, and
 * callers can invoke any of them on any host without checking first.
 */
package com.dalsavio.listener;

/**
 * What dialogs, adapters and payment listeners ask of the screen that hosts them. Each screen
 * overrides the calls that concern it; the others do nothing.
 */
public interface HomeActivityHost {

    /**
     * The wallet picked in BaseActivity.showWalletSelection (1 regular, 2 DMR), or 0 after a wallet
     * payment failed, so the screen can take the next step or enable its button again.
     */
    default void onWalletSelected(int walletIndex) {
    }

    /** The wallet dialog was cancelled. */
    default void onWalletSelectionCancelled() {
    }

    /** The success dialog of a wallet payment was closed. */
    default void onPaymentSuccess() {
    }

    /** A home grid tile that opens a partner service was tapped (HomePage). */
    default void onServiceSelected(int position) {
    }

    /** Hooks some screens override; nothing in the app calls them. */
    default void onItemSelected(int position) {
    }

    default void onDataChanged() {
    }

    default void onDataUnchanged() {
    }

    default void onReset() {
    }
}
