package com.nornenix.network

import com.nornenix.interfaces.WebServiceCallback

/** NPAdharpay's name for WebServiceCallback. */
typealias ResponseCallback = WebServiceCallback
