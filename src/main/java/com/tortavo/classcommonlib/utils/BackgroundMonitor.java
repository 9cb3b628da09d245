package com.tortavo.classcommonlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches a class screen in the background: when it has been in the background for EXIT_DELAY ms
 * while nothing is active on it (no media playing), it calls onExit, so that an idle class left
 * behind does not stay open.
 */
public class BackgroundMonitor {

    public static final long EXIT_DELAY = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBackgroundMonitorCallback callback;
    private boolean back;
    private boolean activity = true;

    private final Runnable exit = new Runnable() {
        @Override
        public void run() {
            if (callback != null) callback.onExit();
        }
    };

    public BackgroundMonitor(Context context) {
    }

    public interface OnBackgroundMonitorCallback {
        public void onExit();
    }

    public void setOnBackgroundMonitorCallback(OnBackgroundMonitorCallback callback) {
        this.callback = callback;
    }

    /** Whether something is active on the screen. */
    public void setActivity(boolean activity) {
        this.activity = activity;
        check();
    }

    public void setBackAndActivity(boolean back, boolean activity) {
        this.back = back;
        setActivity(activity);
    }

    /** The screen went to the background. */
    public void pause() {
        back = true;
        check();
    }

    /** The screen came back. */
    public void resum() {
        back = false;
        check();
    }

    public void destory() {
        handler.removeCallbacks(exit);
        callback = null;
    }

    private void check() {
        handler.removeCallbacks(exit);
        if (back && !activity) handler.postDelayed(exit, EXIT_DELAY);
    }
}
