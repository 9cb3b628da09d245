package com.tortavo.classcommonlib.app;

import android.content.Context;

import com.tortavo.classcommonlib.utils.storage.XYPreference;

/**
 * Global set-up of the common library; MyApplication calls init once from onCreate.
 */
public class QXCConfig {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        XYPreference.init(appContext);
    }

    public static Context getContext() {
        return appContext;
    }
}
