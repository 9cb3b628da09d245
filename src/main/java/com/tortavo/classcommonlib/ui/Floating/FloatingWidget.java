package com.tortavo.classcommonlib.ui.Floating;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * The watermark over a class screen: the text and the user's id, half transparent, added to the
 * given view group, moving to another place every MOVE_INTERVAL ms so that it can't be cropped away.
 */
public class FloatingWidget {

    public static final long MOVE_INTERVAL = 10000;

    private final TextView mark;
    private final ViewGroup parent;
    private final Random random = new Random();

    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            mark.setTranslationX(random.nextFloat() * Math.max(0, parent.getWidth() - mark.getWidth()));
            mark.setTranslationY(random.nextFloat() * Math.max(0, parent.getHeight() - mark.getHeight()));
            mark.postDelayed(this, MOVE_INTERVAL);
        }
    };

    public FloatingWidget(Context context, ViewGroup parent, String text, String userId) {
        this.parent = parent;
        mark = new TextView(context);
        mark.setText(text + userId);
        mark.setTextColor(Color.WHITE);
        mark.setAlpha(0.4f);
        mark.setClickable(false);
        parent.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mark.post(move);
    }
}
