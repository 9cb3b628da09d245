/*
 * Stand-in for the maker's download view SDK (com.xy.xydownloadviewsdk): the app's disk cache folder.
 */
package com.xy.xydownloadviewsdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The external cache folder when storage is mounted, else the internal one. */
    public static String getDiskCachePath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }
}
