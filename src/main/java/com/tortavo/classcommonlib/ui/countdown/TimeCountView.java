/*
 * Counts down whole seconds and shows minutes:seconds. setCountTime restarts the count, a posted
 * tick removes one second each second until 0, and detaching from the window stops it.
 */
package com.tortavo.classcommonlib.ui.countdown;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.Locale;

/**
 * 倒计时：每秒减一并显示 分:秒，到 0 时停在 00:00。
 */
public class TimeCountView extends AppCompatTextView {
    private int remain;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // At 0 the tick shows nothing new and does not repost, so the chain ends at 00:00.
            if (remain > 0) {
                remain--;
                showTime();
                postDelayed(this, 1000);
            }
        }
    };

    public TimeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#99000000"));
    }

    /** 设置倒计时秒数并开始 */
    public void setCountTime(int seconds) {
        // Removing the pending tick first keeps repeated calls from running two countdowns at
        // once.
        removeCallbacks(tick);
        remain = seconds;
        showTime();
        // The first decrement happens one second after the start value is shown.
        postDelayed(tick, 1000);
    }

    private void showTime() {
        // Example: 125 s shows "02:05". 6000 s shows "100:00" because %02d only pads.
        setText(String.format(Locale.US, "%02d:%02d", remain / 60, remain % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
