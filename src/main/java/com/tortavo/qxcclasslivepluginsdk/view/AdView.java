/*
 * Builds its image, title and close button in code and stays gone until showAd is called. showAd
 * keeps the ad's id and target URL, loads the image with Glide and shows the view. A click on the
 * image or the title hands the stored URL to the listener. Close only hides the view and keeps the
 * ad, so show can bring it back, while delAd clears the ad only when the id matches the one on
 * show.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 广告：老师推送的广告图片和标题，点击打开广告链接，可关闭；下架后清空。
 */
public class AdView extends LinearLayout {
    public interface OnAdViewListener {
        public void onAdClick(String adUrl);

        public void onCloseClick();
    }

    private OnAdViewListener onAdViewListener;
    private final ImageView imageView;
    private final TextView titleTv;
    private String adId;
    private String targetUrl;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        titleTv = new TextView(context);
        Button closeBtn = new Button(context);
        closeBtn.setText("关闭");
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(titleTv);
        addView(closeBtn);
        OnClickListener adClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // targetUrl is read at click time, so it is whatever the latest showAd stored.
                if (onAdViewListener != null) {
                    onAdViewListener.onAdClick(targetUrl);
                }
            }
        };
        imageView.setOnClickListener(adClick);
        titleTv.setOnClickListener(adClick);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (onAdViewListener != null) {
                    onAdViewListener.onCloseClick();
                }
            }
        });
        // Hidden until showAd gives it content.
        setVisibility(GONE);
    }

    public void setOnAdViewListener(OnAdViewListener listener) {
        this.onAdViewListener = listener;
    }

    public void showAd(String title, String imgUrl, String targetUrl, String id) {
        this.adId = id;
        this.targetUrl = targetUrl;
        titleTv.setText(title);
        Glide.with(getContext()).load(imgUrl).into(imageView);
        setVisibility(VISIBLE);
    }

    /** 有广告时显示 */
    public void show() {
        // adId marks a live ad: showAd sets it and only delAd clears it, so an ad hidden by the
        // close button still counts.
        if (adId != null) {
            setVisibility(VISIBLE);
        }
    }

    /** 广告下架 */
    public void delAd(String id) {
        // A removal for a different id, or a null id, leaves the current ad in place.
        if (id != null && id.equals(adId)) {
            adId = null;
            targetUrl = null;
            setVisibility(GONE);
        }
    }
}
