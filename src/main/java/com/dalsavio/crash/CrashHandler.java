/*
 * Handles uncaught exceptions: it prints the stack trace, calls
 * BaseActivity.disableNetworkReceiver with the stored context, then passes the exception to the
 * default handler captured when this object was built.
 */
package com.dalsavio.crash;

import android.content.Context;

import com.dalsavio.BaseActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler;
        private Context context = null;
        BaseActivity activity;

        public CrashHandler(Context context) {
        this.context = context;

        // Read at construction time, so an instance built before it is installed as the default
        // keeps the earlier handler here rather than itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        activity = new BaseActivity();


        }

    public CrashHandler(Context context, String s) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            BaseActivity.disableNetworkReceiver(context);
        defaultHandler.uncaughtException(thread, ex);
        }


}
