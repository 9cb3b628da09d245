package com.tortavo.classcommonlib.ui;

import android.support.v7.widget.RecyclerView;

public class UIUtils {

    /** True when the list shows its last pixel (an empty or unscrollable list counts as at the bottom). */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }
}
