/*
 * A single static JSON object shared app-wide; it is null until a login sets it.
 */
package com.norvalia;

import org.json.JSONObject;

/**
 * The logged-in session: the MRRESP object of the last login reply. Logout sets it to null.
 */
public class UserCache {

    public static JSONObject data;
}
