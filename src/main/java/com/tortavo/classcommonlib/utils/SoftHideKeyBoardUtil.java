/*
 * The listener is registered once, at construction. On each layout pass it sets the content view's
 * height to the height of the window's visible frame whenever that height changes.
 */
package com.tortavo.classcommonlib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content above the soft keyboard in a full-screen activity (where adjustResize does not
 * work): while enabled, the content's height follows the visible part of the window.
 */
public class SoftHideKeyBoardUtil {

    private final View content;
    private boolean enable = true;
    private int usableHeight;

    private SoftHideKeyBoardUtil(Activity activity) {
        // Takes the first child of the content frame, so the activity's setContentView must have
        // run before assistActivity.
        content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    public static SoftHideKeyBoardUtil assistActivity(Activity activity) {
        return new SoftHideKeyBoardUtil(activity);
    }

    public void setEnable(boolean enable) {
        // Turning this off stops further resizing but leaves the last height set.
        this.enable = enable;
    }

    private void resize() {
        if (!enable) {
            return;
        }
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes the keyboard. For example, a frame from 0 to 1500 while the
        // keyboard is up gives 1500.
        int height = r.bottom - r.top;
        // Acting only on a changed height prevents a loop, since the requestLayout below causes
        // another global layout callback.
        if (height > 0 && height != usableHeight) {
            usableHeight = height;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            lp.height = height;
            content.requestLayout();
        }
    }
}
