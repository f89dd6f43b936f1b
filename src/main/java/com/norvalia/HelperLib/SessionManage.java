/*
 * Stores key/value settings in one private SharedPreferences file. Every instance opens the same
 * file, so values written through one instance are seen by all others. Writes use apply(), which
 * updates memory at once and saves to disk in the background. The device id is not stored; it is
 * read from the system on each call.
 */
package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The app's preferences: saved replies, the push token and whether this device is mapped to the
 * member on the server.
 */
public class SessionManage {

    private static final String PREF_NAME = "SessionManage";
    private static final String KEY_TOKEN = "FcmToken";
    private static final String KEY_DEVICE_MAPPED = "DeviceMapped";

    private final SharedPreferences prefs;
    private final Context context;

    public SessionManage(Context context) {
        // Keeps only the application context, so an instance built from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key was never saved. */
    public String getPreference(String key) {
        return prefs.getString(key, "");
    }

    public void setPreference(String key, String value) {
        // Each key holds one string, and a later call with the same key replaces the earlier
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public void setFcmToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getFcmToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public boolean isTokenSaved() {
        // A token saved as "" counts the same as no token.
        return !getFcmToken().isEmpty();
    }

    /** Set after each MapDeviceID reply: true when the server mapped the device and its token. */
    public void setDeviceMapped(boolean mapped) {
        prefs.edit().putBoolean(KEY_DEVICE_MAPPED, mapped).apply();
    }

    public boolean isTokenSent() {
        // Stays false until setDeviceMapped(true) is called, and again after
        // setDeviceMapped(false).
        return prefs.getBoolean(KEY_DEVICE_MAPPED, false);
    }

    /** The Android id of this device. */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
