/*
 * Callback that receives the bank's id, IFSC and name, in that argument order.
 */
package com.solritra.MMDMR.listener;

/**
 * Receives the bank picked in RecipientAdapter's list.
 */
public interface BankSelectListener {

    void onBankSelected(String bankId, String ifsc, String bankName);
}
