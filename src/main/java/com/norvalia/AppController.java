/*
 * Makes the application instance reachable statically and builds its Volley queue on first use.
 * Every addToRequestQueue call tags the request and adds it to that single queue.
 */
package com.norvalia;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: holds the Volley queue every request of the app goes through.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so this is set before screens ask for it.
        // getInstance returns null before this point.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * The queue Volley.newRequestQueue builds (disk cache, HttpURLConnection), made here because
     * that method also refers to the Apache HTTP client of old Android versions.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /** The tag lets the queue cancel the request with cancelAll(tag). */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // An empty or null tag falls back to the class's simple name, so untagged requests can
        // still be cancelled together.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }
}
