// Stand-in for the Crashlytics crash reporter (com.crashlytics.sdk.android:crashlytics, not served
// here; its reports go to a server that can't be had): logged exceptions go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        // Only written to the device log; Crashlytics itself records it as a non-fatal and sends
        // it with its reports.
        Log.e("Crashlytics", "logException", throwable);
    }
}
