package com.solritra.MMDMR;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvalia.model.UserSession;

/**
 * Sender details stored per app user, with each user's keys prefixed by the user id.
 */
public class SenderPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * The user logged in when this object was made; the file name and every key are prefixed with
     * it, so a later login in the same process gets its own file and keys.
     */
    private final String userId = UserSession.getUserId();
    private static final String isSendTokenKey = "_isSendToken";
    public final static String senderMobNoKey = "_Sender_Mob_No_KEY";
    private final static String senderNameKey = "_Sender_Name_KEY";
    private final static String senderLimitKey = "_Sender_Limit_KEY";
    final static String verifyChargeKey = "_Verify_Charge_KEY";
    final static String impsStatusKey = "_IMPS_Status_KEY";
    final static String neftStatusKey = "_NEFT_Status_KEY";
    final static String locationEnableKey = "_LOCATION_Enable_KEY";

    private static final String senderNoKey = "_Sender_No_KEY";

    public SenderPrefs(Context context) {
        // The preference file is named after the user id and isSendTokenKey, so each user id gets
        // its own file.
        prefs = context.getSharedPreferences(userId + isSendTokenKey, Context.MODE_PRIVATE);
    }

    /**
     * Returns def when the key is absent.
     */
    int readInt(String key, int def) {
        return prefs.getInt(userId + key, def);
    }

    public String readString(String key, String def) {
        return prefs.getString(userId + key, def);
    }


    /**
     * All five values go through one editor. apply() updates memory at once and writes to disk in
     * the background. The sender limit and location keys are not written here.
     */
    public void saveSenderData(String senderMobNo, String senderName, int impsStatus, int neftStatus, String verifyCharge) {
        editor = prefs.edit();
        editor.putString(userId + senderMobNoKey, senderMobNo);
        editor.putString(userId + senderNameKey, senderName);
        editor.putInt(userId + impsStatusKey, impsStatus);
        editor.putInt(userId + neftStatusKey, neftStatus);
        editor.putString(userId + verifyChargeKey, verifyCharge);
        editor.apply();
    }
}
