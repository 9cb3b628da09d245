package com.tortavo.qxcclasslivepluginsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * After the user turns the screen with a button (recordCurOriention), the orientation stays as chosen
 * until the device itself is held that way; from then on the sensor decides again.
 */
public class OrientationUtils {

    private Activity activity;
    private OrientationEventListener listener;
    /** The orientation chosen by the user: 1 landscape, 0 portrait, -1 none. */
    private int recorded = -1;

    public void startListener(Context context) {
        activity = (Activity) context;
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees < 0 || recorded < 0) {
                    return;
                }
                int now = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300) ? 1 : 0;
                if (now == recorded) {
                    recorded = -1;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void recordCurOriention() {
        if (listener == null) {
            return;
        }
        int requested = activity.getRequestedOrientation();
        recorded = requested == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public void release() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }
}
