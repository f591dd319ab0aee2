package com.dorrevex.universalapp.controller.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the one modal progress dialog shown while a request runs.
 */
public class ProgressDialogManager {

    private static ProgressDialog progressDialog;

    public static void show(Activity activity) {
        dismiss();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe when nothing is shown and from any thread; the dialog is closed on the main thread.
     */
    public static void dismiss() {
        final ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        Runnable close = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close.run();
        } else {
            new Handler(Looper.getMainLooper()).post(close);
        }
    }
}
