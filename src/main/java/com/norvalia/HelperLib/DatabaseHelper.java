/*
 * Wraps one SQLite file holding the app's tables, which onCreate builds the first time the file is
 * opened. Callers read through the query methods, which return open cursors, and write through the
 * insert, update and delete helpers. Each helper opens the database itself, so no call order is
 * required. Most writers only append rows, so a caller that wants to replace a list runs
 * clearTable on that table first and then the matching insert method. Table names are joined
 * straight into the SQL text, so callers pass the constants declared here. Values are always bound
 * as arguments or ContentValues.
 */
package com.norvalia.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.model.MemberItem;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.StateItem;

import java.util.ArrayList;

/**
 * The app's local SQLite database: saved login and theme, the device numbers that passed the OTP,
 * the lists the server sends once per login (services, members, states, payment modes, banks),
 * chat history and a timed cache.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dalsavio.db";
    /**
     * Raising this number makes SQLite run onUpgrade, which is empty. Table changes made in
     * onCreate would then reach only fresh installs.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_LOGIN = "login";
    public static final String TABLE_THEME = "theme";
    public static final String TABLE_CACHE = "cache";
    /** Mobile numbers whose login OTP was verified on this device. */
    public static final String TABLE_MOBILE = "mobile";
    public static final String USER_TABLE = "user";
    public static final String CHAT_TABLE = "chat";
    public static final String SERVICE_TABLE = "service";
    public static final String MEMBER_TABLE = "member";
    public static final String TABLE_LOW_BALANCE = "low_balance";
    public static final String STATE_TABLE = "state";
    public static final String TABLE_PAYMENT_MODE = "payment_mode";
    public static final String bankListTable = "bank_list";

    /**
     * The member and low-balance tables share this column list, so insertMembers and searchRows
     * work on either table.
     */
    private static final String MEMBER_COLUMNS = "(MemberName TEXT, MemberCode TEXT, MemberId TEXT, FirmName TEXT,"
            + " MobileNumber TEXT, Commision TEXT, Balance TEXT, DMRBal TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist, so existing
     * installs never run it again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (UserID TEXT, Password TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_THEME + " (Themename TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " (CacheKey TEXT, CacheValue TEXT, CreatedAt INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_MOBILE + " (MobileNumber TEXT, Status TEXT)");
        db.execSQL("CREATE TABLE " + USER_TABLE + " (MobileNumber TEXT)");
        db.execSQL("CREATE TABLE " + CHAT_TABLE + " (MobileNumber TEXT, UserType TEXT, Message TEXT, MsgTime TEXT)");
        db.execSQL("CREATE TABLE " + SERVICE_TABLE + " (ServiceID TEXT, ServiceName TEXT, SMSCode TEXT, ServiceType TEXT,"
                + " ServiceMode TEXT, OperatorID TEXT, UBServices INTEGER, PLANS_LINK TEXT, Remarks TEXT, OpeCuCare TEXT)");
        db.execSQL("CREATE TABLE " + MEMBER_TABLE + " " + MEMBER_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_LOW_BALANCE + " " + MEMBER_COLUMNS);
        db.execSQL("CREATE TABLE " + STATE_TABLE + " (STATE_ID INTEGER, STATE_NAME TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PAYMENT_MODE + " (ID INTEGER, PaymentMode TEXT)");
        db.execSQL("CREATE TABLE " + bankListTable + " (BankID INTEGER, BankName TEXT, IFSCStatus TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every row of the named table. The cursor stays open and the caller must close it.
     */
    public Cursor getAllRows(String table) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
    }

    /**
     * The column name is joined into the SQL and only the value is bound. For example, column
     * "MobileNumber" and value "98" match rows whose MobileNumber is exactly "98".
     */
    public Cursor getRowsByColumn(String table, String column, String value) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + column + " = ?", new String[]{value});
    }

    /** Rows whose ServiceType is one of the comma-separated groups, e.g. "1,2,3". */
    public Cursor getServicesByGroup(String table, String groups) {
        // Builds one placeholder per group. For example, "1, 2" trims to the values "1" and "2"
        // with marks "?,?", giving "IN (?,?)". An empty string splits into one empty value, so it
        // matches only rows whose ServiceType is "".
        String[] values = groups.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
            marks.append(i == 0 ? "?" : ",?");
        }
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE ServiceType IN (" + marks + ")", values);
    }

    /** Members whose firm name, name, code or mobile number starts with the typed text. */
    public Cursor searchRows(String query, String table) {
        // Only a trailing wildcard is added, so this is a prefix match. A typed "%" or "_" also
        // acts as a wildcard because it is not escaped. For example, "98" becomes "98%" and
        // matches "9876..." in any of the four columns.
        String like = query + "%";
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE FirmName LIKE ? OR MemberName LIKE ?"
                + " OR MemberCode LIKE ? OR MobileNumber LIKE ?", new String[]{like, like, like, like});
    }

    /**
     * Runs the given SQL exactly as written, with no bound arguments.
     */
    public Cursor runQuery(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void clearTable(String table) {
        // A null where clause deletes every row and leaves the table in place.
        getWritableDatabase().delete(table, null, null);
    }

    /** Deletes the rows stored before now plus the given hours (a negative number looks back). */
    public void clearOlderThan(String table, int hours) {
        // The long literal keeps the multiplication from overflowing int. For example, hours = -24
        // gives now minus 86,400,000 ms, so rows created more than a day ago are removed. Only
        // tables with a CreatedAt column can use this.
        long limit = System.currentTimeMillis() + hours * 3600000L;
        getWritableDatabase().delete(table, "CreatedAt < ?", new String[]{String.valueOf(limit)});
    }

    /**
     * Appends a row without removing earlier logins, so clear the table first to keep a single
     * login.
     */
    public void insertLogin(String userId, String password) {
        ContentValues values = new ContentValues();
        values.put("UserID", userId);
        values.put("Password", password);
        getWritableDatabase().insert(TABLE_LOGIN, null, values);
    }

    /**
     * The target table needs both MobileNumber and Status columns, as the mobile table has.
     */
    public void insertRecord(String table, String mobileNumber, String status) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", mobileNumber);
        values.put("Status", status);
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * Rewrites every row holding the old number, and does nothing if no row holds it.
     */
    public void updateMobileNo(String table, String newMobile, String oldMobile) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", newMobile);
        getWritableDatabase().update(table, values, "MobileNumber = ?", new String[]{oldMobile});
    }

    /**
     * The time is stored as the text given, in the MsgTime column of the chat table.
     */
    public void insertChatMessage(String table, String mobileNumber, String userType, String message, String time) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", mobileNumber);
        values.put("UserType", userType);
        values.put("Message", message);
        values.put("MsgTime", time);
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * Each service is a separate insert with no surrounding transaction. SQLiteDatabase.insert
     * returns -1 on a failed row instead of throwing, so the loop goes on. An empty list inserts
     * nothing.
     */
    public void insertServices(String table, ArrayList<OperatorItem> services) {
        SQLiteDatabase db = getWritableDatabase();
        for (OperatorItem s : services) {
            ContentValues values = new ContentValues();
            values.put("ServiceID", s.getServiceId());
            values.put("ServiceName", s.getServiceName());
            values.put("SMSCode", s.getSmsCode());
            values.put("ServiceType", s.getServiceType());
            values.put("ServiceMode", s.getServiceMode());
            values.put("OperatorID", s.getOperatorId());
            values.put("UBServices", s.getUbServices());
            values.put("PLANS_LINK", s.getPlanLink());
            values.put("Remarks", s.getRemarks());
            values.put("OpeCuCare", s.getCustomerCare());
            db.insert(table, null, values);
        }
    }

    /**
     * Writes the same eight columns that MEMBER_COLUMNS declares, so either member table can be
     * the target.
     */
    public void insertMembers(String table, ArrayList<MemberItem> members) {
        SQLiteDatabase db = getWritableDatabase();
        for (MemberItem m : members) {
            ContentValues values = new ContentValues();
            values.put("MemberName", m.getMemberName());
            values.put("MemberCode", m.getMemberCode());
            values.put("MemberId", m.getMemberId());
            values.put("FirmName", m.getFirmName());
            values.put("MobileNumber", m.getMobileNumber());
            values.put("Commision", m.getCommission());
            values.put("Balance", m.getBalance());
            values.put("DMRBal", m.getDmrBalance());
            db.insert(table, null, values);
        }
    }

    /**
     * Each array needs an id at index 0 and a name at index 1. A shorter array throws
     * ArrayIndexOutOfBoundsException partway through the list. The id is stored as text, and
     * SQLite's INTEGER affinity turns numeric text into an integer.
     */
    public void insertPaymentModes(String table, ArrayList<String[]> idsAndNames) {
        SQLiteDatabase db = getWritableDatabase();
        for (String[] mode : idsAndNames) {
            ContentValues values = new ContentValues();
            values.put("ID", mode[0]);
            values.put("PaymentMode", mode[1]);
            db.insert(table, null, values);
        }
    }

    /**
     * Appends one row per state. The state table has only these two columns.
     */
    public void insertStates(String table, ArrayList<StateItem> states) {
        SQLiteDatabase db = getWritableDatabase();
        for (StateItem state : states) {
            ContentValues values = new ContentValues();
            values.put("STATE_ID", state.getStateId());
            values.put("STATE_NAME", state.getStateName());
            db.insert(table, null, values);
        }
    }
}
