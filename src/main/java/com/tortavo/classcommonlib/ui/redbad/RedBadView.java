/*
 * Red-packet panel driven by one lottery id. start(id) stores the id, resets the text, and shows
 * an enabled open button. A tap disables that button and reports the stored id to the listener.
 * result() then hides the button and shows the outcome, and stop(id) hides the panel only for the
 * id it was started with.
 */
package com.tortavo.classcommonlib.ui.redbad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 红包：老师发起后显示“开”，点开发出抢红包请求，结果回来后显示结果，老师结束后关闭。
 */
public class RedBadView extends LinearLayout {
    public interface OnRedBadViewListener {
        public void onRedBadOpenClick(long lotteryId);
    }

    private OnRedBadViewListener onRedBadViewListener;
    private final TextView tipTv;
    private final Button openBtn;
    private final Button closeBtn;
    /**
     * Set by start() and never cleared, so stop() and the open click both refer to the most recent
     * start.
     */
    private long lotteryId;

    public RedBadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#E53935"));
        tipTv = new TextView(context);
        tipTv.setTextColor(Color.WHITE);
        tipTv.setGravity(Gravity.CENTER);
        openBtn = new Button(context);
        openBtn.setText("开");
        closeBtn = new Button(context);
        closeBtn.setText("关闭");
        addView(tipTv);
        addView(openBtn);
        addView(closeBtn);
        openBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first means a second tap cannot send another grab request while the
                // first is pending; start() re-enables it.
                openBtn.setEnabled(false);
                tipTv.setText("正在抢红包…");
                if (onRedBadViewListener != null) {
                    onRedBadViewListener.onRedBadOpenClick(lotteryId);
                }
            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; lotteryId is kept, so a later stop for the same id just
                // hides it again.
                setVisibility(GONE);
            }
        });
        setVisibility(GONE);
    }

    public void setOnRedBadViewListener(OnRedBadViewListener listener) {
        this.onRedBadViewListener = listener;
    }

    /** 老师发红包 */
    public void start(long lotteryId) {
        this.lotteryId = lotteryId;
        tipTv.setText("老师发红包啦，快来抢！");
        openBtn.setEnabled(true);
        openBtn.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /** 抢红包结果，1 为抢到 */
    public void result(int result) {
        openBtn.setVisibility(GONE);
        // Any value other than 1 counts as a loss, e.g. 0 or 2 both show the "not grabbed" text.
        tipTv.setText(result == 1 ? "恭喜你，抢到红包了！" : "很遗憾，没有抢到红包");
        setVisibility(VISIBLE);
    }

    /** 老师结束红包 */
    public void stop(long lotteryId) {
        // A stop for an older lottery, e.g. stop(5) after start(6), is ignored so it cannot close
        // the newer one.
        if (lotteryId == this.lotteryId) {
            setVisibility(GONE);
        }
    }
}
