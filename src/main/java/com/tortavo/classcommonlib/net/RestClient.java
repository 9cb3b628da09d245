/*
 * Builds a GET or POST from a URL and ordered parameters. It adds the stored session and xyid
 * headers, sends the request asynchronously through one shared OkHttp client, and posts exactly
 * one callback to the main thread. Create it with builder(), then call get() or post().
 */
package com.tortavo.classcommonlib.net;

import android.os.Handler;
import android.os.Looper;

import com.tortavo.classcommonlib.app.SignHandler;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request to the server. It sends the stored session headers, and delivers success (HTTP 2xx,
 * with the body), error (any other status) or failure (no answer) on the main thread. HTTP 401 also
 * tells {@link SignHandler} that the session is gone.
 */
public class RestClient {

    /**
     * One client shared by all requests, so connections and threads are reused. It waits 10 s to
     * connect and 20 s per read before the failure callback fires.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Callbacks are posted through this handler so they always run on the main thread, where views
     * may be touched.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, Object> params;
    private final ISuccess success;
    private final IError error;
    private final IFailure failure;

    private RestClient(Builder builder) {
        this.url = builder.url;
        this.params = builder.params;
        this.success = builder.success;
        this.error = builder.error;
        this.failure = builder.failure;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void get() {
        // HttpUrl.get throws IllegalArgumentException for a malformed or missing scheme URL before
        // anything is sent. Parameters are appended as encoded query pairs, and a null value
        // becomes the text "null".
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        send(new Request.Builder().url(urlBuilder.build()));
    }

    public void post() {
        // The parameters, in insertion order, become a form-encoded body.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        send(new Request.Builder().url(url).post(body.build()));
    }

    private void send(Request.Builder request) {
        // Each header is sent only when its stored value is non-empty.
        String session = XYPreference.getHeaderSession();
        String xyid = XYPreference.getHeaderXYID();
        if (session != null && !session.isEmpty()) {
            request.header("session", session);
        }
        if (xyid != null && !xyid.isEmpty()) {
            request.header("xyid", xyid);
        }
        // enqueue returns at once; the callbacks below run on an OkHttp background thread.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            failure.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read here, off the main thread, because string() does network I/O.
                // Only the resulting text is handed to the main thread.
                final String body = response.body().string();
                response.close();
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 2xx status goes only to success and returns, so error is not also
                        // called. For example, 204 delivers its (empty) body to success.
                        if (code >= 200 && code < 300) {
                            if (success != null) {
                                success.onSuccess(body);
                            }
                            return;
                        }
                        // A 401 first triggers the sign-out, and then still reaches the error
                        // callback with the body.
                        if (code == 401) {
                            SignHandler.signOut();
                        }
                        if (error != null) {
                            error.onError(code, body);
                        }
                    }
                });
            }
        });
    }

    public static class Builder {
        private String url;
        /**
         * Keeps insertion order for the query or form. Adding the same key twice keeps the last
         * value in the first key's position.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private ISuccess success;
        private IError error;
        private IFailure failure;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder success(ISuccess success) {
            this.success = success;
            return this;
        }

        public Builder error(IError error) {
            this.error = error;
            return this;
        }

        public Builder failure(IFailure failure) {
            this.failure = failure;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
