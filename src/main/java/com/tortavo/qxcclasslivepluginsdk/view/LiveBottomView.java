/*
 * Inflates view_livebottom into itself and turns taps on its chat text into onChatClick while chat
 * is enabled. setChatEnable switches both the text and whether taps get through.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortavo.qxcclasslivepluginsdk.R;

/**
 * The bottom bar in full-screen portrait: "说点什么..." opens the chat input; muted, it shows the
 * muted text and does nothing.
 */
public class LiveBottomView extends FrameLayout {
    public interface OnLiveBottomViewListener {
        public void onChatClick();
    }

    private final TextView chatTv;
    /**
     * Taps get through from the start, until setChatEnable(false) is called.
     */
    private boolean chatEnable = true;
    private OnLiveBottomViewListener onLiveBottomViewListener;

    public LiveBottomView(Context context) {
        this(context, null);
    }

    public LiveBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_livebottom, this);
        chatTv = (TextView) findViewById(R.id.bottom_chat_tv);
        chatTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // chatEnable is read at click time, so a mute stops taps at once without removing
                // the listener.
                if (chatEnable && onLiveBottomViewListener != null) {
                    onLiveBottomViewListener.onChatClick();
                }
            }
        });
    }

    public void setOnLiveBottomViewListener(OnLiveBottomViewListener onLiveBottomViewListener) {
        this.onLiveBottomViewListener = onLiveBottomViewListener;
    }

    public void setChatEnable(boolean enable) {
        chatEnable = enable;
        // The text is the only visible sign of the muted state.
        chatTv.setText(enable ? "说点什么..." : "您已被禁言");
    }
}
