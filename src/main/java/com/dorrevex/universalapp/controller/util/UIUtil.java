/*
 * Builds and shows a two-button AlertDialog and reports the user's choice through
 * AlertDialogPermissionBoxClickInterface: true for the positive button, false for the negative
 * one.
 */
package com.dorrevex.universalapp.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog helpers.
 */
public class UIUtil {

    /**
     * The callback gets one call per button press, and nothing when the dialog is dismissed any
     * other way.
     */
    public interface AlertDialogPermissionBoxClickInterface {
        void onButtonClicked(boolean isOkClicked);
    }

    /**
     * Confirm dialog; the positive button reports true, the negative false.
     */
    public static void showCustomConfirmDialog(Activity activity, String message, String positiveText, String negativeText,
                                               boolean cancelable, final AlertDialogPermissionBoxClickInterface listener) {
        // The dialog is shown at once on the given activity. listener must not be null, since each
        // button calls it. With cancelable true, back or an outside tap dismisses the dialog and
        // neither button callback runs, because no cancel listener is set.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onButtonClicked(true);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onButtonClicked(false);
                    }
                })
                .show();
    }
}
