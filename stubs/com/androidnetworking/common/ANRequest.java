// Stand-in for Fast Android Networking's request and POST builder (see AndroidNetworking). The
// request is sent with OkHttp on OkHttp's own threads; the answer reaches the listener on the main
// thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static OkHttpClient defaultClient;

    private final OkHttpClient client;
    private final Request request;

    ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public void getAsString(final StringRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new ANError(0, null, ANError.CONNECTION_ERROR, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(listener, body, null);
                    } else {
                        deliver(listener, null, new ANError(response.code(), body,
                                ANError.RESPONSE_FROM_SERVER_ERROR, null));
                    }
                } catch (IOException e) {
                    deliver(listener, null, new ANError(0, null, ANError.CONNECTION_ERROR, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final StringRequestListener listener, final String body, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResponse(body);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    private static synchronized OkHttpClient defaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient();
        }
        return defaultClient;
    }

    public static class PostRequestBuilder {
        private final String url;
        private String contentType;
        private byte[] byteBody;
        private String stringBody;
        private FormBody.Builder formBody;
        private Object tag;
        private OkHttpClient client;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] bytes) {
            this.byteBody = bytes;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (formBody == null) {
                formBody = new FormBody.Builder();
            }
            formBody.add(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is dropped here, whereas Fast Android Networking orders its queued requests
         * by it.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ANRequest build() {
            RequestBody body;
            if (byteBody != null) {
                body = RequestBody.create(mediaType("application/octet-stream"), byteBody);
            } else if (stringBody != null) {
                body = RequestBody.create(mediaType("text/plain; charset=utf-8"),
                        stringBody.getBytes(StandardCharsets.UTF_8));
            } else if (formBody != null) {
                // Form parameters are always sent form-encoded, whatever content type was set.
                body = formBody.build();
            } else {
                body = RequestBody.create(mediaType("application/octet-stream"), new byte[0]);
            }
            Request request = new Request.Builder().url(url).post(body).tag(tag).build();
            return new ANRequest(client != null ? client : defaultClient(), request);
        }

        private MediaType mediaType(String fallback) {
            return MediaType.parse(contentType != null ? contentType : fallback);
        }
    }
}
