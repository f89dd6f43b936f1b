/*
 * Callbacks from the adapter to its screen; the two list callbacks pass the whole current list so
 * the screen can replace its own copy.
 */
package com.solritra.MMDMR.listener;

import com.solritra.MMDMR.model.Beneficiary;

import java.util.ArrayList;

/**
 * Implemented by the screen that shows BeneficiaryAdapter's rows; the adapter hands it a row's
 * send tap and the list after a verify or a delete.
 */
public interface BeneficiaryListener {

    void onSendClick(int position);

    /** message is the beneficiary's name as the bank gave it. */
    void onBeneficiaryVerified(ArrayList<Beneficiary> beneficiaries, String message);

    void onBeneficiaryListChanged(ArrayList<Beneficiary> beneficiaries);
}
