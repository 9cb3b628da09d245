package com.tortavo.classcommonlib.ui.loader;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A plain loading dialog (a spinning progress bar) shown over an activity while a request runs.
 */
public class LoadingDialog {

    private Dialog dialog;

    public void showLoading(Activity activity) {
        closeLoading();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void closeLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
