package com.tortavo.androiddownloadsdk;

import android.content.Context;
import android.os.Handler;

import com.tortavo.androiddownloadsdk.api.ApiUtils;
import com.tortavo.classcommonlib.log.KLog;

/**
 * Reports the downloaded bytes to downloadstat (ApiUtils.postDownStatus) every REPORT_INTERVAL_MS
 * while a download runs, and once when it stops.
 */
public class ReportPro {

    private static final long REPORT_INTERVAL_MS = 5000;

    private final String token;
    private final Handler handler;
    private volatile long startSize;
    private volatile long downSize;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, REPORT_INTERVAL_MS);
        }
    };

    public ReportPro(Context context, String token) {
        this.token = token;
        this.handler = new Handler(context.getMainLooper());
    }

    /** Starts the reports; does nothing while they run. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, REPORT_INTERVAL_MS);
    }

    public void reportForStop() {
        running = false;
        handler.removeCallbacks(tick);
        report();
    }

    /** The offset the current file resumes from: the bytes on disk are at least this. */
    public void setStartSize(long startSize) {
        this.startSize = startSize;
    }

    /** The total downloaded bytes across files. */
    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    private void report() {
        final long bytes = Math.max(startSize, downSize);
        ApiUtils.postDownStatus(token, bytes, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                KLog.d("downloadtest-- downloadstat " + bytes);
            }

            @Override
            public void onError(int code, String message) {
                KLog.d("downloadtest-- downloadstat " + message);
            }
        });
    }
}
