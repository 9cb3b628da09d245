/*
 * Runs one delayed callback on the main thread; a new start cancels the pending one.
 */
package com.tortavo.classcommonlib.utils.timer;

import android.os.Handler;
import android.os.Looper;

/** 延时回调（在主线程），可取消 */
public class TimeDelay {
    public interface OnTimeDelayListener {
        public void onTimeOn();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    public void startTimeDelay(int delayMs, final OnTimeDelayListener listener) {
        stopTimeDelay();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback, so a stop afterwards does nothing and the listener
                // may start a new delay from inside onTimeOn.
                runnable = null;
                listener.onTimeOn();
            }
        };
        handler.postDelayed(runnable, delayMs);
    }

    public void stopTimeDelay() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }
}
