package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The mark shown instead of the small video window while the teacher streams audio only. It keeps the
 * screen size it may be placed in.
 */
public class AudioLiveView extends TextView {

    private int maxWidth;
    private int maxHeight;

    public AudioLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("音频直播中");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
    }

    public void updateCanDranPos(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }
}
