/*
 * Acts as process-wide state for the app: static flags and counters about printer status, error
 * popups, firmware prompts and gallery state, plus helpers that show dialogs, append to a log file
 * and keep a cached list of media paths. The dialog helpers coordinate through static fields:
 * alertShowingErrorCode stops the same error popup from stacking, and updateAlertDialog lets other
 * code close the firmware prompt. appendLog depends on mGlobalContext having been assigned
 * beforehand.
 */
package com.dorrevex.universalapp.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.DeviceFirmwareInfoActivity;
import com.dorrevex.universalapp.view.activity.FindDeviceActivity;
import com.dorrevex.universalapp.view.activity.MainActivity;
import com.dorrevex.universalapp.view.activity.PrintAlertDiaogActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Global {
    /**
     * Media path cache, newest first; filled lazily by getAllImagePath and replaced only by a
     * non-empty list in setAllImagePath.
     */
    static ArrayList<String> imgsPath = new ArrayList<>();
    /**
     * Last firmware-update dialog built by showUpdateAvailableDialog, kept so dismissAlertDialog
     * can close it from elsewhere.
     */
    public static AlertDialog updateAlertDialog;
    private static final String TAG = "Global";
    public static String MainFragmentTag = "";
    public static boolean isGallaryNeedRefresh;
    public static int printerStatus;
    public static int errorCode = -1;
    public static boolean showFWAvailablePopUp;
    public static boolean isFWAvailableChecked;
    /**
     * Error code of the custom dialog now on screen, or -1 when none is showing.
     */
    public static int alertShowingErrorCode = -1;
    public static boolean isForceFWScreen;
    public static boolean isErrorPopTobeShown;
    public static int userPrintCounts;
    public static boolean photoCaptured = false;
    public static boolean isInstagramFolderFromDevice = false;
    public static boolean isConnectDeviceDialogNeeded;
    public static int timeSinceLastPrintSuccess;
    public static boolean isBackFromPrintPreviewScreen = false;

    public static int scrollPosotion;
    public static int numColumns;

    public ArrayList<Integer> stickerList = null;

    /**
     * Must be assigned before appendLog runs; GpsUtils also builds its location dialog from it.
     */
    public static Context mGlobalContext;

    public static void showDialog(Context ctx, String msg, String title) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows a non-cancelable dialog from print_alert_dialog unless one for the same error code is
     * already up; e.g. two calls with code 5 show one dialog, while a later call with code 6 opens
     * a second one on top.
     */
    public static void showCustomDialog(Context ctx, String msg, String title, int pError_code) {
        Log.d(TAG, "showCustomDialog: errorCode " + pError_code + " Context " + ctx);
        if (alertShowingErrorCode != pError_code) {
            Log.d(TAG, "showCustomDialog: errorCode " + pError_code + " Context ");
            alertShowingErrorCode = pError_code;
            if (ctx != null) {
                final Dialog dialog = new Dialog(ctx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.print_alert_dialog);
                dialog.setCancelable(false);
                dialog.show();
                TextView textViewOk = dialog.findViewById(R.id.textViewOk);
                TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
                TextView textViewMsg = dialog.findViewById(R.id.textViewMsg);
                textViewTitle.setText(title);
                textViewMsg.setText(msg);
                textViewOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing the dialog inside PrintAlertDiaogActivity also finishes that
                        // activity and returns to MainActivity, with CLEAR_TOP removing activities
                        // above an existing MainActivity.
                        if (ctx instanceof PrintAlertDiaogActivity) {
                            ((Activity) ctx).finish();
                            ctx.startActivity(new Intent(ctx, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Resetting to -1 lets the same error code be shown again after the user
                        // closes the dialog.
                        alertShowingErrorCode = -1;
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        alertShowingErrorCode = pError_code;
                    }
                });
            }
        }
    }

    /**
     * Shows the firmware-update prompt only while a printer is connected and ctx is not the
     * firmware, find-device or print-alert screen; OK opens DeviceFirmwareInfoActivity, so ctx
     * must be an Activity.
     */
    public static void showUpdateAvailableDialog(Context ctx, String msg, String title) {
        if (BaseActivity.isPrinterConnected() && !(ctx instanceof DeviceFirmwareInfoActivity)
                && !(ctx instanceof FindDeviceActivity) && !(ctx instanceof PrintAlertDiaogActivity)) {
            // The message text itself is the preference key, so a message already marked true is
            // not offered again.
            if (!SharePreference.getBoolean(ctx, msg)) {
                SharePreference.putBoolean(ctx, msg, true);
                try {
                    updateAlertDialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ((Activity) ctx).startActivity(new Intent(ctx, DeviceFirmwareInfoActivity.class));
                                }
                            }).show();
                    // Cleared only after show() returns; a failed show leaves it set.
                    showFWAvailablePopUp = false;
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    // BadTokenException means the dialog window could not be attached to ctx, so
                    // the flag is reverted to let a later call try again.
                    SharePreference.putBoolean(ctx, msg, false);
                }
            }
        }
    }

    public static void dismissAlertDialog() {
        if (updateAlertDialog != null) {
            updateAlertDialog.dismiss();
        }
    }

    public static boolean isAPI21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showDialog(Context ctx, String msg) {
        new AlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.app_name)).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Appends text plus a line break to SnapTouch/logfile.txt under the app's external documents
     * directory, creating the folder and file on first use. Exceptions, including the one from a
     * null mGlobalContext, are swallowed, so logging does not interrupt the caller.
     */
    public static void appendLog(String text) {
        try {
            File root = mGlobalContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File dir = new File(root, "SnapTouch");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File logFile = new File(dir, "logfile.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //BufferedWriter for performance, true to set append to file flag
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(text);
                buf.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Loads media paths through AndroidUtilities.giveAllMedia when the cache is null or empty; an
     * empty result is stored and causes another load on the next call.
     */
    public static ArrayList<String> getAllImagePath() {

        if (imgsPath == null || imgsPath.isEmpty()) {
            Global.imgsPath= AndroidUtilities.giveAllMedia();
        }
        return imgsPath;
    }

    /**
     * An empty list is ignored and the current cache kept; a non-empty one is stored by reference,
     * so later changes the caller makes to it show up here.
     */
    public static void setAllImagePath(ArrayList<String> imagePath) {
        if (!imagePath.isEmpty()) {
            imgsPath = imagePath;
        }
    }

    /**
     * Inserts at index 0 so the newest path comes first; adding to a cache that was never loaded
     * makes it non-empty, so getAllImagePath then skips loading media.
     */
    public static void addNewImgPathToList(String imgPath) {
        imgsPath.add(0,imgPath);
    }
}
