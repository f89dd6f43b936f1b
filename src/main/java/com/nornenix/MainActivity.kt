/*
 * Base activity for the AEPS screens, providing an alert helper, a single progress dialog and
 * callWebService. callWebService wraps a request in the session's credentials and a SOAP envelope,
 * then posts it with AndroidNetworking. It shows progress before sending and hides it on both
 * reply and failure, before any dialog opens. Subclasses can override showProgress and
 * hideProgress separately from the dialog pair they forward to by default.
 */
package com.nornenix

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.nornenix.interfaces.WebServiceCallback
import com.nornenix.model.AepsSession
import com.norvalia.model.UserSession

import java.net.URLEncoder

import org.json.JSONObject

/**
 * Base of the AEPS screens: the message dialog, the progress dialog (under both names the screens
 * override) and the SOAP call to the app's server.
 */
open class MainActivity : AppCompatActivity() {
    /**
     * Only the latest dialog is referenced. A second show replaces the reference, so a dismiss
     * closes only the newer one.
     */
    private var progress: ProgressDialog? = null

    fun showMessage(context: Context, message: String, icon: Int) {
        AlertDialog.Builder(context)
            .setTitle(AepsSession.getDialogTitle())
            .setIcon(icon)
            .setMessage(message)
            .setPositiveButton(StringIds.dialog_ok_button, null)
            .show()
    }

    open fun showProgressDialog(context: Context) {
        // Indeterminate and not cancelable, so the user cannot back out of a call in progress.
        progress = ProgressDialog.show(context, null, null, true, false)
    }

    open fun dismissProgressDialog() {
        progress?.dismiss()
    }

    open fun showProgress(context: Context) {
        showProgressDialog(context)
    }

    open fun hideProgress() {
        dismissProgressDialog()
    }

    /**
     * Posts reqXml, with the AEPS session's id and key, in MRREQ as SOAP 1.2 method webMethod to
     * asmx under the base URL. The callback gets the reply's MRRESP object.
     */
    fun callWebService(reqXml: String, webMethod: String, asmx: String, context: Context, callback: WebServiceCallback) {
        // The session id and key are appended after the caller's XML inside MRREQ.
        val request = "<MRREQ>" + reqXml + "<SSNID>" + AepsSession.sessionId + "</SSNID><ASKEY>" +
                AepsSession.apiKey + "</ASKEY></MRREQ>"
        // The MRREQ XML is URL-encoded so that it travels as text inside sRequest rather than as
        // nested elements; for example, < becomes %3C.
        val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap:Body><" + webMethod + " xmlns=\"http://tempuri.org/\"><sRequest>" + URLEncoder.encode(request, "utf-8") +
                "</sRequest></" + webMethod + "></soap:Body></soap:Envelope>"
        showProgress(context)
        val apiReq = AndroidNetworking.post(UserSession.getBaseUrl() + asmx)
        apiReq.setContentType("application/soap+xml")
        apiReq.addByteBody(envelope.toByteArray())
        apiReq.setTag(webMethod)
        apiReq.setPriority(Priority.HIGH)
        apiReq.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                hideProgress()
                showMessage(context, getString(StringIds.nperror_occured), DrawableIds.nperror)
            }

            override fun onResponse(response: String) {
                hideProgress()
                try {
                    // Parses the text from the first { to the last }, which is the JSON embedded
                    // in the SOAP reply. A reply with no braces makes substring throw, and the
                    // catch shows the error message.
                    val reply = JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                    // The callback runs inside the try, so an exception it throws also shows the
                    // generic error.
                    callback.onResponse(reply.getJSONObject("MRRESP"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(context, getString(StringIds.nperror_occured), DrawableIds.nperror)
                }
            }
        })
    }
}
