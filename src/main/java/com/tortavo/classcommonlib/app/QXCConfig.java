package com.tortavo.classcommonlib.app;

import android.content.Context;

import com.tortavo.classcommonlib.utils.storage.XYPreference;

/**
 * Global set-up of the common library; MyApplication calls init once from onCreate.
 */
public class QXCConfig {

    public static void init(Context context) {
        XYPreference.init(context.getApplicationContext());
    }
}
