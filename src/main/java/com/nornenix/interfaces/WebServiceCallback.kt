/*
 * The default body does nothing, so an implementer must override onResponse to act on the reply.
 */
package com.nornenix.interfaces

import org.json.JSONObject

/**
 * Receives the reply of MainActivity.callWebService: the MRRESP object (STCODE, STMSG).
 */
interface WebServiceCallback {
    fun onResponse(jsonObject: JSONObject) {}
}
