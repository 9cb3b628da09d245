/*
 * Writes debug messages under one tag; a null message logs as "null".
 */
package com.tortavo.classcommonlib.log;

import android.util.Log;

public class KLog {

    private static final String TAG = "KLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
