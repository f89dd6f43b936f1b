/*
 * Callback through which a status search hands the transactions it found, as one list, back to its
 * caller.
 */
package com.norvalia.listener;

import com.norvalia.model.TransactionRecord;

import java.util.ArrayList;

/** Receives the transactions a status search found (GetTransactionStatus). */
public interface TransactionResultListener {

    void onResult(ArrayList<TransactionRecord> records);
}
