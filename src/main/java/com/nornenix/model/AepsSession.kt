/*
 * A single process-wide holder, empty until NPHomePage fills it. The fields are exposed directly
 * to Java callers, and the getters return the same values.
 */
package com.nornenix.model

/**
 * The AEPS session that NPHomePage takes from HomePage's launch extras, read by both screens.
 * NPAeps reads it through the getters, NPAdharpay through the fields.
 */
object AepsSession {
    /**
     * An empty string, not null, marks an unset value. callWebService concatenates whatever is
     * here straight into the request.
     */
    @JvmField var sessionId: String = ""
    @JvmField var apiKey: String = ""
    @JvmField var latitude: String = ""
    @JvmField var longitude: String = ""
    /** Action bar colour, a Color.parseColor string. */
    @JvmField var themeColor: String = "#264c8d"
    /** Title of the screens' dialogs: the app's name. */
    @JvmField var dialogTitle: String = ""

    fun getSessionId(): String = sessionId

    fun getAuthKey(): String = apiKey

    fun getLatitude(): String = latitude

    fun getLongitude(): String = longitude

    fun getThemeColor(): String = themeColor

    fun getDialogTitle(): String = dialogTitle
}
