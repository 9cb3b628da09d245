package com.tortavo.androiddownloadsdk.utils;

import java.io.File;

public class FileUtils {

    public static String addLastSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * Deletes the folder with everything in it. Returns 1 when it is gone afterwards (also when it
     * was never there), else 0; with a listener, also tells it the result.
     */
    public static int deleteDir(String path, FileDeleteListener listener) {
        int res = delete(new File(path)) ? 1 : 0;
        if (listener != null) {
            if (res == 1) {
                listener.onDeleteSuccess();
            } else {
                listener.onDeleteFailed();
            }
        }
        return res;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** The file's length in bytes, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.length();
    }
}
