/*
 * Template constructor for compound views. Every constructor ends in the three-argument one, which
 * inflates getLayoutId() into this view and then calls initView() and initData() in that order.
 * bindViewId casts a found child to the caller's type.
 */
package com.tortavo.classcommonlib.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the library's compound views: the constructor inflates getLayoutId() into the view, then
 * calls initView(), then initData().
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true puts the layout's views straight into this RelativeLayout.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // These run while the superclass constructor runs. Subclass field initializers have not
        // run yet and will overwrite values set here.
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindViewId(int id) {
        // Unchecked: asking for the wrong type throws ClassCastException where the result is
        // assigned; a missing id gives null.
        return (T) findViewById(id);
    }
}
