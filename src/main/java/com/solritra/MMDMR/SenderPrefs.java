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
     * Keys are built once, when the class is first loaded. A later change of user id in the same
     * process keeps the earlier prefix.
     */
    private static final String isSendTokenKey = UserSession.getUserId() + "_isSendToken";
    public final static String senderMobNoKey = UserSession.getUserId() + "_Sender_Mob_No_KEY";
    private final static String senderNameKey = UserSession.getUserId() + "_Sender_Name_KEY";
    private final static String senderLimitKey = UserSession.getUserId() + "_Sender_Limit_KEY";
    final static String verifyChargeKey = UserSession.getUserId() + "_Verify_Charge_KEY";
    final static String impsStatusKey = UserSession.getUserId() + "_IMPS_Status_KEY";
    final static String neftStatusKey = UserSession.getUserId() + "_NEFT_Status_KEY";
    final static String locationEnableKey = UserSession.getUserId() + "_LOCATION_Enable_KEY";

    private static final String senderNoKey = UserSession.getUserId() + "_Sender_No_KEY";

    public SenderPrefs(Context context) {
        // The preference file is named after isSendTokenKey, so each user id gets its own file.
        prefs = context.getSharedPreferences(isSendTokenKey, Context.MODE_PRIVATE);
    }

    /**
     * Returns def when the key is absent.
     */
    int readInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String readString(String key, String def) {
        return prefs.getString(key, def);
    }


    /**
     * All five values go through one editor. apply() updates memory at once and writes to disk in
     * the background. The sender limit and location keys are not written here.
     */
    public void saveSenderData(String senderMobNo, String senderName, int impsStatus, int neftStatus, String verifyCharge) {
        editor = prefs.edit();
        editor.putString(senderMobNoKey, senderMobNo);
        editor.putString(senderNameKey, senderName);
        editor.putInt(impsStatusKey, impsStatus);
        editor.putInt(neftStatusKey, neftStatus);
        editor.putString(verifyChargeKey, verifyCharge);
        editor.apply();
    }
}
