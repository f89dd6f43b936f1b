/*
 * Static fields that pages read and write directly, with no logic of their own. Until a page
 * assigns them, the dialog and label fields are null and the limits are 0.
 */
package com.norvalia;

import android.app.AlertDialog;

/**
 * Values BasePage shares between pages: the open message dialog, the member's limits and the
 * localised menu and service labels.
 */
public class GlobalVariables {

    /**
     * Holds a single dialog reference, so assigning a new dialog replaces the old reference
     * without closing the old dialog.
     */
    public static AlertDialog alertDialog;

    public static int primaryLimit, secondaryLimit;

    public static String registration, topup, topupRequestList, voucher, voucherSummary, memberDebit,
            walletTransfer, lowBalanceMemberList, addMoney;

    public static String prepaid, dth, postpaid, electricity, landline, gas, insurance, water, internet,
            otherService, otherUtility, emiCollection, dthActivation, ecommerce, moneyTransfer, liveServices;
}
