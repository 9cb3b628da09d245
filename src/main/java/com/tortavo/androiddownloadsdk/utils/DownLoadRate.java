package com.tortavo.androiddownloadsdk.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Every intervalSec (on the main thread) tells the listener the bytes per second downloaded since
 * the last tick, from the downloaded size set through setFileSizePerSec.
 */
public class DownLoadRate {

    private final Handler handler;
    private final DownLoadRateListener listener;
    private float intervalSec = 1f;
    private volatile long size;
    private long lastSize;
    private volatile boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = size;
            long rate = (long) ((now - lastSize) / intervalSec);
            lastSize = now;
            listener.onDownRate(rate);
            handler.postDelayed(this, (long) (intervalSec * 1000));
        }
    };

    public DownLoadRate(Context context, DownLoadRateListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void setIntervalTime(float intervalSec) {
        this.intervalSec = intervalSec;
    }

    /** Starts the ticks, the first after delayMs; does nothing while they run. */
    public void startMeasureRate(int delayMs) {
        if (running) {
            return;
        }
        running = true;
        lastSize = size;
        handler.postDelayed(tick, delayMs);
    }

    /** The total downloaded size in bytes so far. */
    public void setFileSizePerSec(long size) {
        this.size = size;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface DownLoadRateListener {
        void onDownRate(long rate);
    }
}
