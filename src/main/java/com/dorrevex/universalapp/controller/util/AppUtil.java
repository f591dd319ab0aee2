/*
 * Stateless static helpers: a foreground-process check, null and blank checks, connectivity
 * through NetworkUtils, a date string for photo stamps, and a timestamped photo path. The methods
 * do not depend on each other, except that isInternetAvailable delegates.
 */
package com.dorrevex.universalapp.controller.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers.
 */
public class AppUtil {

    /**
     * True while this app's process is the foreground process.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts here as not being in the
        // foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package counts, so the app's other
            // processes, which carry different names, never match.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStringEmpty(String value) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return value == null || value.trim().isEmpty();
    }

    public static String isStringNull(String value) {
        // Turns null into "", so callers can concatenate or compare without a null check.
        return value == null ? "" : value;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isInternetAvailable(Context context) {
        return NetworkUtils.isInternetAvailable(context);
    }

    /**
     * Date printed on a photo when the timestamp is on.
     */
    public static String getTimeStamp() {
        // Formatted in the device locale, so the digits follow that locale.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
    }

    /**
     * A new file in the app's photo folder (DCIM/Constants.IMAGE_DIRECTORY in the app's external files);
     * only Constants.IMAGE is handled, other types give null.
     */
    public static File getOutputMediaFile(Context context, int type) {
        if (type != Constants.IMAGE) {
            return null;
        }
        File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), Constants.IMAGE_DIRECTORY);
        // Creates the folder if it is missing; the image file itself is not created, only its path
        // is returned.
        mediaStorageDir.mkdirs();
        // A US-locale millisecond timestamp gives ASCII digits, and two calls a millisecond apart
        // get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
    }
}
