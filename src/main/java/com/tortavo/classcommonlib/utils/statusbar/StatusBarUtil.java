/*
 * Toggles the fullscreen window flag, which hides or shows the status bar.
 */
package com.tortavo.classcommonlib.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Hides (true) or shows the status bar of the activity. */
    public static void setFullScreen(Context context, boolean fullScreen) {
        // The context must be an Activity, or the cast throws ClassCastException.
        if (fullScreen) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
