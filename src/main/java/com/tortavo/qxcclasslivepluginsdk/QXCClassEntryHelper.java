package com.tortavo.qxcclasslivepluginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a class screen. This plug-in holds one class screen, StuBigLiveRotateMainActivity, and every
 * kind of class opens it, by its manifest entry, with the params ("qxcclass") and their screen orient
 * type ("screentype"). From an Activity it is started for a result with requestCode.
 */
public class QXCClassEntryHelper {

    public static int requestCode = 1001;

    private static final String CLASS_SCREEN = "com.tortavo.qxcclasslivepluginsdk.StuBigLiveRotateMainActivity";

    private static void start(Context context, QXCClassParams params) {
        Intent intent = new Intent();
        intent.setClassName(context, CLASS_SCREEN);
        intent.putExtra("qxcclass", params);
        intent.putExtra("screentype", params.getScreenOrientType());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startTeaBigLiveClass(Context context, QXCClassParams params) {
        start(context, params);
    }

    public static void startMergeTeaLiveClass(Context context, QXCClassParams params) {
        start(context, params);
    }

    public static void startTeaLiveClass(Context context, QXCClassParams params) {
        start(context, params);
    }

    public static void startStuBigLiveClass(Context context, QXCClassParams params) {
        start(context, params);
    }

    public static void startMergeStuLiveClass(Context context, QXCClassParams params) {
        start(context, params);
    }

    public static void startStuLiveClass(Context context, QXCClassParams params) {
        start(context, params);
    }
}
