package com.tortavo.androiddownloadsdk.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The download requests, on one OkHttp client. Callbacks come on OkHttp's threads.
 */
public class HttpUtil {

    private static final HttpUtil INSTANCE = new HttpUtil();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /** A plain GET: the caller reads the body's length from the answer and closes the body. */
    public void getContentLength(String url, Callback callback) throws IOException {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * A GET of bytes start..end (both included), or from start to the file's end when end is below
     * 0; the server answers 206.
     */
    public void downloadFileByRange(String url, long start, long end, Callback callback) throws IOException {
        Request request = new Request.Builder().url(url).header("Range", "bytes=" + start + "-" + (end < 0 ? "" : end)).build();
        client.newCall(request).enqueue(callback);
    }
}
