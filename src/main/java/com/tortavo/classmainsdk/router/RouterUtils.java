/*
 * navToLogin always clears the task, so the login screen becomes the only one on the back stack.
 * navToMain clears the task only when clearTask is true; otherwise it adds just NEW_TASK.
 */
package com.tortavo.classmainsdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's own screens by their manifest entries: the launcher screen and the login screen.
 */
public class RouterUtils {

    public static final String ACTION_LOGIN = "com.tortavo.classmainsdk.action.LOGIN";

    public static void navToLogin(Activity activity) {
        // setPackage pins the implicit login action to this package, so only this app's own screen
        // is resolved for it.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void navToMain(Context context, boolean clearTask) {
        // The package's launch intent is used, so the main screen is whichever activity the
        // manifest marks as launcher. NEW_TASK lets this start from a context that is not an
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(clearTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                : Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
