/*
 * Adds a generic query and a batched bank-list insert on top of the app's DatabaseHelper, using
 * its readable and writable databases.
 */
package com.solritra.MMDMR.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvalia.HelperLib.DatabaseHelper;
import com.solritra.MMDMR.model.BankInfo;

import java.util.ArrayList;

/**
 * The money-transfer tables of the app's database (the bank list), so the rows written here are
 * the ones DatabaseHelper's queries read.
 */
public class DmrDatabaseHelper extends DatabaseHelper {

    public DmrDatabaseHelper(Context context) {
        super(context);
    }

    public Cursor queryTable(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // groupBy and having are always null; the caller owns the returned cursor and must close
        // it.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /** Adds the banks as rows (BankID, BankName, IFSCStatus) in one transaction. */
    public void insertBankList(String table, ArrayList<BankInfo> banks) {
        SQLiteDatabase db = getWritableDatabase();
        // If an exception escapes the loop, endTransaction runs without setTransactionSuccessful
        // and nothing from this call is kept. Existing rows are not cleared, so callers that want
        // a fresh list clear the table first.
        db.beginTransaction();
        try {
            for (BankInfo bank : banks) {
                ContentValues values = new ContentValues();
                values.put("BankID", bank.getBankId());
                values.put("BankName", bank.getBankName());
                values.put("IFSCStatus", bank.getIfscStatus());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
