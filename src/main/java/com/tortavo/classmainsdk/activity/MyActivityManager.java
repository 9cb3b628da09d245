/*
 * Holds one process-wide instance whose only state is a weak reference, replaced on each
 * setCurrentActivity call. getCurrentActivity gives null before the first set, and also once the
 * activity has been garbage collected.
 */
package com.tortavo.classmainsdk.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the most recently resumed activity, without holding it alive.
 */
public class MyActivityManager {

    private static final MyActivityManager INSTANCE = new MyActivityManager();
    private WeakReference<Activity> currentActivity;

    public static MyActivityManager getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
