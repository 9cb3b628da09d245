package com.tortavo.classcommonlib.chatmodule;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The unread counter over the chat list ("3条新消息"); hidden while the count is 0.
 */
public class ChatNewMsgView extends AppCompatTextView {
    private int count;

    public ChatNewMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cleanCount();
    }

    public void addCount() {
        count++;
        setText(count + "条新消息");
        setVisibility(VISIBLE);
    }

    public void cleanCount() {
        count = 0;
        setVisibility(GONE);
    }
}
