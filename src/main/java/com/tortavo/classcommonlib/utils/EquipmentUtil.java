package com.tortavo.classcommonlib.utils;

import android.os.Build;

public class EquipmentUtil {

    /** The device: maker, model and Android version, e.g. "Google Pixel 7 Android 14". */
    public static String getBaseInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
