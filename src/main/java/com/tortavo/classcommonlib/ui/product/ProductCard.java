/*
 * Card view for one course, built in code and hidden at first. setProduct fills the views from a
 * ProductBean but does not show them. show makes the card visible only once a bean is set, and
 * release drops the bean and hides the card again. The two buttons report to an optional
 * OnProductCardListener: detail hands over the current bean, and close hides the card before
 * notifying.
 */
package com.tortavo.classcommonlib.ui.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 课程卡片：图片、名称、介绍、现价和原价；“查看详情”打开课程链接，“关闭”收起卡片。
 */
public class ProductCard extends LinearLayout {
    /**
     * Callbacks for the card's two buttons; a null listener just means clicks are not reported.
     */
    public interface OnProductCardListener {
        public void detailClick(ProductBean productBean);

        public void closeClick();
    }

    private OnProductCardListener onProductCardListener;
    private ProductBean productBean;
    private final ImageView imageView;
    private final TextView nameTv;
    private final TextView descTv;
    private final TextView priceTv;
    private final TextView oldPriceTv;

    public ProductCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        nameTv = new TextView(context);
        descTv = new TextView(context);
        priceTv = new TextView(context);
        priceTv.setTextColor(Color.RED);
        oldPriceTv = new TextView(context);
        // The strike-through flag is ORed onto the existing paint flags so the others are kept,
        // which marks the old price as crossed out.
        oldPriceTv.setPaintFlags(oldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Button detailBtn = new Button(context);
        detailBtn.setText("查看详情");
        Button closeBtn = new Button(context);
        closeBtn.setText("关闭");
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(nameTv);
        addView(descTv);
        addView(priceTv);
        addView(oldPriceTv);
        addView(detailBtn);
        addView(closeBtn);
        detailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: after release() the bean is null, so a late click on a
                // hiding card reports nothing instead of passing null.
                if (onProductCardListener != null && productBean != null) {
                    onProductCardListener.detailClick(productBean);
                }
            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card hides itself even with no listener set, so close works on its own.
                setVisibility(GONE);
                if (onProductCardListener != null) {
                    onProductCardListener.closeClick();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setOnProductCardListener(OnProductCardListener listener) {
        this.onProductCardListener = listener;
    }

    /**
     * The bean must not be null, since its getters are called directly; the card stays in whatever
     * visibility it had until show() is called.
     */
    public void setProduct(ProductBean bean) {
        productBean = bean;
        nameTv.setText(bean.getProductName());
        descTv.setText(bean.getProductDescription());
        priceTv.setText("￥" + bean.getProductRealPrice());
        oldPriceTv.setText("￥" + bean.getProductVirtualPrice());
        // Glide loads the image asynchronously into imageView, so the picture may appear after the
        // texts.
        Glide.with(getContext()).load(bean.getProductImgWeb()).into(imageView);
    }

    /** 有课程时显示卡片 */
    public void show() {
        // Without a bean there is nothing to show, so the call is ignored and the card stays
        // hidden.
        if (productBean != null) {
            setVisibility(VISIBLE);
        }
    }

    /** 课程下架：清空并收起 */
    public void release() {
        // Clearing the bean also makes later show() calls and detail clicks do nothing until
        // setProduct runs again.
        productBean = null;
        setVisibility(GONE);
    }
}
