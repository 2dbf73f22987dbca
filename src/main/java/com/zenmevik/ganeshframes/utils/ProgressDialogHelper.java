/*
 * Wraps one ProgressDialog whose life runs from construction until dismiss().
 */
package com.zenmevik.ganeshframes.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows a progress dialog over the activity as soon as it is created.
 */
public class ProgressDialogHelper {
    private ProgressDialog dialog;

    public ProgressDialogHelper(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        // Not cancelable, so the back key cannot close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        // The check makes a second call do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
