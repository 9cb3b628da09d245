package com.tortavo.xyandroidplayskd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortavo.xyandroidplayskd.bean.VideoBean;

import java.util.ArrayList;

public class VideoPlayerUtils {

    /** The first segment after index that is not skipped; index itself when there is none. */
    public static int getNotSkipPosition(ArrayList<VideoBean> videoBeans, int index) {
        for (int i = index + 1; i < videoBeans.size(); i++) {
            if (!videoBeans.get(i).isSkip()) return i;
        }
        return index;
    }

    /** The segment that holds position (ms on the combined timeline); the last one past the end. */
    public static int getSeekedVideoIndex(ArrayList<VideoBean> videoBeans, long position) {
        long end = 0;
        for (int i = 0; i < videoBeans.size(); i++) {
            end += videoBeans.get(i).getDuration();
            if (position < end) return i;
        }
        return videoBeans.size() - 1;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
