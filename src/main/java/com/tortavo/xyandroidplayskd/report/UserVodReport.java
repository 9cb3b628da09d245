package com.tortavo.xyandroidplayskd.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortavo.xyandroidplayskd.api.ApiUtils;

/**
 * Reports the viewing progress of a recording (its fraction, and the position in seconds) through
 * ApiUtils.reportData every REPORT_INTERVAL ms while it runs. Nothing is reported without a token
 * (local playback) or while the progress is unknown (negative).
 */
public class UserVodReport {

    public static final long REPORT_INTERVAL = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String token;
    private OnUserVodReportListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            float progress = listener.getVodPro();
            if (progress >= 0) ApiUtils.reportData(token, progress, listener.getTs() / 1000);
            handler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    public UserVodReport(Context context, String token) {
        this.token = token;
    }

    public interface OnUserVodReportListener {
        public float getVodPro();

        public long getTs();
    }

    public void setOnUserVodReportListener(OnUserVodReportListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (token == null) return;
        handler.removeCallbacks(report);
        handler.postDelayed(report, REPORT_INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
