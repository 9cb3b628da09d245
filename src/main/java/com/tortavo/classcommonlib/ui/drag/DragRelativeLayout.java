/*
 * Lets the user drag this layout around inside a RelativeLayout parent by changing its margins,
 * bounded by the size given to updateCanDranPos. A press that moves less than the touch slop
 * counts as a click. The listener hears each press, drag step, drag end or tap.
 */
package com.tortavo.classcommonlib.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A small window (child of a RelativeLayout) the user can drag within the screen bounds; a tap
 * without moving is a click. Once dragged, isUserDraded stays true until reset.
 */
public class DragRelativeLayout extends RelativeLayout {

    private OnDragViewListener listener;
    private boolean userDraded;
    /**
     * 0 until updateCanDranPos is called; bounds of 0 or less turn off the right and bottom
     * limits.
     */
    private int maxWidth;
    private int maxHeight;
    private float downX;
    private float downY;
    private boolean moving;

    public DragRelativeLayout(Context context) {
        super(context);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragFrameListener(OnDragViewListener listener) {
        this.listener = listener;
    }

    public void setUserDraded(boolean userDraded) {
        this.userDraded = userDraded;
    }

    public boolean isUserDraded() {
        return userDraded;
    }

    /** The area (screen width and height) the window is kept in. */
    public void updateCanDranPos(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken here, so child views never get touch events.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift local coordinates.
                downX = event.getRawX();
                downY = event.getRawY();
                moving = false;
                if (listener != null) listener.onDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Until the finger passes the touch slop, moves are ignored. After that, every
                // move is applied, even small ones.
                if (!moving && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                moving = true;
                // Stays true after the drag ends; only setUserDraded clears it.
                userDraded = true;
                // The layout params must be MarginLayoutParams, or this cast throws.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // Example: leftMargin 100, dx 30, maxWidth 1080 and width 300 give min(130, 780),
                // which is 130.
                lp.leftMargin = clamp(lp.leftMargin + (int) dx, maxWidth - getWidth());
                lp.topMargin = clamp(lp.topMargin + (int) dy, maxHeight - getHeight());
                setLayoutParams(lp);
                // Moving the anchor to the current point makes each step's delta relative to the
                // last move, not to the press.
                downX = event.getRawX();
                downY = event.getRawY();
                if (listener != null) listener.dragMoving();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Only ACTION_UP reports an end or a click. A cancelled gesture falls through
                    // to default and reports neither.
                    if (moving) listener.dragMoveEnd();
                    else listener.onClick();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Keeps the value between 0 and max. When max is 0 or less, only the lower bound applies, so
     * -20 becomes 0 and 5000 stays 5000.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, max > 0 ? Math.min(value, max) : value);
    }
}
