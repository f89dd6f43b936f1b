/*
 * A single-method callback for the loaded recharge records.
 */
package com.norvalia.callback;

import com.norvalia.model.RechargeRecord;

import java.util.ArrayList;

/** Receives the member's last recharges (GetLastRecharge). */
public interface LastRechargeCallback {

    void onLastRechargeLoaded(ArrayList<RechargeRecord> records);
}
