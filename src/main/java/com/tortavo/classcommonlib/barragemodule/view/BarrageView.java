/*
 * Adds one TextView per message on the main thread through a Handler and places it in a row chosen
 * round-robin by a counter. It then animates the view's translationX from the layer's width to
 * minus its width over six seconds, and removes the view when the animation ends.
 */
package com.tortavo.classcommonlib.barragemodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.barragemodule.module.ChatMessageModle;

/**
 * Barrage layer: each message ("name：text") flies from the right edge to the left across one of
 * four rows, then is removed. addBarrage may be called from any thread.
 */
public class BarrageView extends FrameLayout {
    private static final int ROWS = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts barrages added so far. It is only touched inside the posted runnable, so only on the
     * main thread.
     */
    private int count;

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(final ChatMessageModle modle, int showType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final TextView tv = new TextView(getContext());
                tv.setText(modle.getName() + "：" + modle.getContent());
                tv.setTextColor(Color.WHITE);
                tv.setSingleLine();
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Rows are 32dp apart. For example, the fifth barrage (count 4) goes back to row 0
                // with top margin 0, and the sixth to 32dp.
                lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32 * (count++ % ROWS), getResources().getDisplayMetrics());
                addView(tv, lp);
                // The width is read when the runnable runs; if the layer is not yet laid out, it
                // is 0 and the text does not move.
                ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "translationX", getWidth(), -getWidth());
                animator.setDuration(6000);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(tv);
                    }
                });
                animator.start();
            }
        });
    }
}
