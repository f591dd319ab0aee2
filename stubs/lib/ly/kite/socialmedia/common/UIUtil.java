// Stand-in for ly.kite.socialmedia.common.UIUtil of the vendored social-media photo picker module
// (not served by a registry here): the progress dialog helpers the sync fragments call.
package ly.kite.socialmedia.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class UIUtil {

    public static Dialog showProgressDialog(Activity activity, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
