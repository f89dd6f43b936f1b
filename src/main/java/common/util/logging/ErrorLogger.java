/*
 * Forwards a caught throwable to Crashlytics as a non-fatal report.
 */
package common.util.logging;

import com.crashlytics.android.Crashlytics;

/**
 * Hands a caught exception to the crash reporter.
 */
public class ErrorLogger {

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
