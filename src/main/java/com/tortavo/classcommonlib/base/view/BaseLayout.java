/*
 * The one- and two-argument constructors chain down to the three-argument one, so every way of
 * creating the view runs the same inflate-then-init sequence.
 */
package com.tortavo.classcommonlib.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Base of the library's compound views: the constructor inflates getLayoutId() into the view, then
 * calls initView(), then initData().
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        this(context, null);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs inside the superclass constructor chain, before the subclass's field
        // initializers. So getLayoutId, initView and initData must not rely on subclass fields set
        // in their declarations or in the subclass constructor.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindViewId(int id) {
        // The cast is unchecked, so a wrong target type fails only where the caller uses the
        // result.
        return (T) findViewById(id);
    }

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
