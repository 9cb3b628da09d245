/*
 * Builds three image buttons in code, for hand-up, ad and course, that start detached and are
 * attached to or removed from the bar on demand. Each add call attaches a button only once and
 * reapplies a 28dp square size with 5dp side margins. Clicks and hand-up state changes are relayed
 * to listeners that can be set at any time; a missing listener makes the event a no-op.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tortavo.classcommonlib.utils.dimen.DimenUtil;
import com.tortavo.classcommonlib.view.base.BaseLinearLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

public class ToolsBarView extends BaseLinearLayout {

    private HandleUpView handleUpBtn;
    private AppCompatImageView adBtn;
    private AppCompatImageView courseBtn;

    /**
     * Listeners are read when each click fires, so the setters may be called before or after
     * initView.
     */
    private OnCourseViewListener onCourseViewListener;
    private OnAdViewListener onAdViewListener;
    private HandleUpView.OnHandleUpViewListener onHandleUpViewListener;

    public void setOnHandleUpViewListener(HandleUpView.OnHandleUpViewListener onHandleUpViewListener) {
        this.onHandleUpViewListener = onHandleUpViewListener;
    }

    public void setOnCourseViewListener(OnCourseViewListener onCourseViewListener) {
        this.onCourseViewListener = onCourseViewListener;
    }

    public void setOnAdViewListener(OnAdViewListener onAdViewListener) {
        this.onAdViewListener = onAdViewListener;
    }

    public ToolsBarView(Context context) {
        super(context);
    }

    public ToolsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppCompatImageView getCourseBtn() {
        return courseBtn;
    }

    public HandleUpView getHandleUpBtn() {
        return handleUpBtn;
    }

    @Override
    protected void initView() {

        // Created in code rather than bound from the layout, so none of them appears until its add
        // method runs.
        courseBtn = new AppCompatImageView(getContext());
        adBtn = new AppCompatImageView(getContext());
        handleUpBtn = new HandleUpView(getContext());

        handleUpBtn.setImageResource(R.drawable.selector_handleup);
        courseBtn.setImageResource(R.drawable.course_icon);
        adBtn.setImageResource(R.drawable.ad_icon);

        // Relays hand-up and hand-down from the inner button to the listener set on this bar.
        handleUpBtn.setOnHandleUpViewListener(new HandleUpView.OnHandleUpViewListener() {
            @Override
            public void onHandleUp() {
                if (onHandleUpViewListener != null) {
                    onHandleUpViewListener.onHandleUp();
                }
            }

            @Override
            public void onHandleDown() {
                if (onHandleUpViewListener != null) {
                    onHandleUpViewListener.onHandleDown();
                }
            }
        });

        courseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCourseViewListener != null) {
                    onCourseViewListener.onClick();
                }
            }
        });
        adBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAdViewListener != null) {
                    onAdViewListener.onClick();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolsbar_view;
    }

    /**
     * The parent check keeps repeated calls from adding the button twice, which addView would
     * reject; the size and margins are reapplied every time.
     */
    public void addHandUpBtn() {
        if (handleUpBtn.getParent() == null) {
            addView(handleUpBtn);
        }
        setViewAttr(handleUpBtn);
    }

    public void addAdBtn() {
        if (adBtn.getParent() == null) {
            addView(adBtn);
        }

        setViewAttr(adBtn);
    }

    public void addCourseBtn() {
        if (courseBtn.getParent() == null) {
            addView(courseBtn);
        }

        setViewAttr(courseBtn);
    }

    /**
     * The hand-up state is reset by initData even when the button is not attached; removal happens
     * only when this bar is its parent.
     */
    public void removeHandleUpBtn() {
        // 清空
        handleUpBtn.initData();
        if (handleUpBtn.getParent() == this) {
            removeView(handleUpBtn);
        }
    }

    public void removeAdBtn() {
        if (adBtn.getParent() == this) {
            removeView(adBtn);
        }
    }

    public void removeCourseBtn() {
        if (courseBtn.getParent() == this) {
            removeView(courseBtn);
        }
    }

    /**
     * Must run after addView, because a button created with new has layout params only once this
     * LinearLayout attaches it; the cast relies on this bar being the parent. Sizes are in dp
     * converted by DimenUtil.
     */
    private void setViewAttr(View view) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = DimenUtil.dip2px(getContext(), 5);
        layoutParams.rightMargin = DimenUtil.dip2px(getContext(), 5);
        layoutParams.width = DimenUtil.dip2px(getContext(), 28);
        layoutParams.height = DimenUtil.dip2px(getContext(), 28);
        view.setLayoutParams(layoutParams);

    }

    public interface OnCourseViewListener {
        void onClick();
    }

    public interface OnAdViewListener {
        void onClick();
    }

    public interface OnHandleUpViewListener {
        void onHandleDown();

        void onHandleUp();
    }
}
