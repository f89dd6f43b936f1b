/*
 * Keeps app-wide settings and the logged-in member's id in static fields, so every class reads the
 * same values without passing an instance around. The setters have to run before any request is
 * built; until then the strings hold empty text and the ints 0.
 */
package com.norvalia.model;

/**
 * Static settings of the running app that LoginActivity sets at start (app id, client, names,
 * icon, version, server address) and the id of the member who logged in.
 */
public class UserSession {

    /** The system property that points a run at another server (e.g. a test server). */
    public static final String BASE_URL_PROPERTY = "dalsavio.baseUrl";

    private static int appId, appIcon;
    private static String clientName = "", clientCode = "", packageName = "", appName = "", baseUrl = "",
            versionName = "", userId = "";

    public static void setAppId(int value) { appId = value; }
    public static void setClientName(String value) { clientName = value; }
    public static void setClientCode(String value) { clientCode = value; }
    public static void setPackageName(String value) { packageName = value; }

    /**
     * getDirectoryName reads this same appName field, so setAppName also changes the folder name.
     */
    public static String getAppName() { return appName; }
    public static void setAppName(String value) { appName = value; }

    /** The folder, under the image storage directory, that holds the app's logos and files. */
    public static String getDirectoryName() { return appName; }

    public static int getAppIcon() { return appIcon; }
    public static void setAppIcon(int value) { appIcon = value; }

    public static String getVersionName() { return versionName; }
    public static void setVersionName(String value) { versionName = value; }

    /**
     * The server address every request is built from, ending in "/": the system property
     * dalsavio.baseUrl when it is set, otherwise the address LoginActivity gives.
     */
    public static String getBaseUrl() { return System.getProperty(BASE_URL_PROPERTY, baseUrl); }
    /**
     * The property wins over this value: with dalsavio.baseUrl set to a test address, getBaseUrl
     * returns that address whatever is stored here, and the stored value applies again once the
     * property is cleared.
     */
    public static void setBaseUrl(String value) { baseUrl = value; }

    public static String getUserId() { return userId; }
    public static void setUserId(String value) { userId = value; }
}
