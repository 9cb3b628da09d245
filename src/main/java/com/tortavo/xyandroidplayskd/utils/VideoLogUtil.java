/*
 * Thin wrappers that send debug and info messages to Android's log under one fixed tag.
 */
package com.tortavo.xyandroidplayskd.utils;

import android.util.Log;

public class VideoLogUtil {
    private static final String TAG = "qxc-log Video";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
