// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which is not
// served here: only AndroidNetworking.post(url), the one entry point the app calls.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Works without a prior AndroidNetworking.initialize call, unlike the library, which needs one
     * first.
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
