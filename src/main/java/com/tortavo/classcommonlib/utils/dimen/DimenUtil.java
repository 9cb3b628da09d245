package com.tortavo.classcommonlib.utils.dimen;

import android.content.Context;
import android.content.res.Resources;

import com.tortavo.classcommonlib.utils.DensityUtil;

/**
 * Sizes in pixels; the screen size is the current one (it swaps when the screen turns).
 */
public class DimenUtil {

    public static int dip2px(Context context, int dip) {
        return DensityUtil.dp2px(context, dip);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
