/*
 * An image button whose selected state is the raised-hand flag; each tap flips the flag and tells
 * the listener which way it went.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

/**
 * 举手按钮：点一下举手（选中），再点放下。
 */
public class HandleUpView extends AppCompatImageView {
    public interface OnHandleUpViewListener {
        public void onHandleUp();

        public void onHandleDown();
    }

    private OnHandleUpViewListener onHandleUpViewListener;

    public HandleUpView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener check, so taps change the look even when no
                // listener is set.
                setSelected(!isSelected());
                if (onHandleUpViewListener == null) {
                    return;
                }
                if (isSelected()) {
                    onHandleUpViewListener.onHandleUp();
                } else {
                    onHandleUpViewListener.onHandleDown();
                }
            }
        });
    }

    public void setOnHandleUpViewListener(OnHandleUpViewListener listener) {
        this.onHandleUpViewListener = listener;
    }

    /** 回到未举手状态 */
    public void initData() {
        // Sets the state without calling the listener, so the hand goes down without any
        // onHandleDown.
        setSelected(false);
    }
}
