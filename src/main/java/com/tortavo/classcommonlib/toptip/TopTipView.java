package com.tortavo.classcommonlib.toptip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/**
 * 置顶消息条：显示老师置顶消息的内容（json 的 content），有链接（json 的 url）时可点开，可关闭。
 */
public class TopTipView extends LinearLayout {
    public interface OnTopTipViewListener {
        public void onUrlClick(String url);

        public void closeClick();
    }

    private OnTopTipViewListener onTopTipViewListener;
    private final TextView contentTv;
    private String url;

    /**
     * Builds the bar in code: a text view that takes all spare width (width 0, weight 1) and a
     * close button on the right.
     */
    public TopTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#FFF8E1"));
        contentTv = new TextView(context);
        Button closeBtn = new Button(context);
        closeBtn.setText("关闭");
        addView(contentTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(closeBtn);
        contentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the text do nothing without a non-empty url, even when a listener is
                // set.
                if (onTopTipViewListener != null && url != null && !url.isEmpty()) {
                    onTopTipViewListener.onUrlClick(url);
                }
            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar hides itself before telling the listener, so it closes even when no
                // listener is set.
                setVisibility(GONE);
                if (onTopTipViewListener != null) {
                    onTopTipViewListener.closeClick();
                }
            }
        });
    }

    public void setOnTopTipViewListener(OnTopTipViewListener listener) {
        this.onTopTipViewListener = listener;
    }

    public void setJsonData(long messageId, String json) {
        // Each call replaces both the url and the text. A missing "url" key leaves the text
        // untappable, and text that is not JSON makes parseObject throw.
        JSONObject object = JSONObject.parseObject(json);
        url = object.getString("url");
        contentTv.setText(object.getString("content"));
    }
}
