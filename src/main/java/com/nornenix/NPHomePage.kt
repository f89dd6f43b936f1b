/*
 * Stores the launch extras in the shared AEPS session and opens one of two screens from its
 * buttons. A cancelled result is set up front, so leaving this screen with back reports a
 * cancellation.
 */
package com.nornenix

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.nornenix.model.AepsSession

/**
 * Home of the AEPS module. HomePage starts it with the session extras, which it keeps in
 * AepsSession; it opens AEPS or Aadhaar Pay. The two screens start it again, without extras, on
 * back.
 */
class NPHomePage : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_home)
        // HomePage reads StatusCode and Message from the result when this screen closes
        setResult(RESULT_CANCELED, Intent().putExtra("StatusCode", "1").putExtra("Message", "Cancelled"))
        // Only a launch carrying the session key overwrites the session; a restart without extras
        // keeps the values already stored.
        if (intent.hasExtra("sesionkey")) {
            AepsSession.sessionId = intent.getStringExtra("sesionkey") ?: ""
            AepsSession.apiKey = intent.getStringExtra("accesskey") ?: ""
            AepsSession.latitude = intent.getStringExtra("Latitude") ?: ""
            AepsSession.longitude = intent.getStringExtra("Longitude") ?: ""
            // A missing colour keeps the current value, while the other fields fall back to an
            // empty string.
            AepsSession.themeColor = intent.getStringExtra("Colour") ?: AepsSession.themeColor
            AepsSession.dialogTitle = intent.getStringExtra("app_name") ?: ""
        }
        findViewById<Button>(R.id.npaeps).setOnClickListener { startActivity(Intent(this, NPAeps::class.java)) }
        findViewById<Button>(R.id.npadharpay).setOnClickListener { startActivity(Intent(this, NPAdharpay::class.java)) }
    }
}
