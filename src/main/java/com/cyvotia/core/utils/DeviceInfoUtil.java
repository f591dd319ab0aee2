/*
 * Asks PackageManager for the host app's own package to read its version name.
 */
package com.cyvotia.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfoUtil {

    /** The host app's versionName, or "" when it has none. */
    public static String getApplicationVersionName(Context context) {
        try {
            // Flags 0 ask for only the basic package info, which is all the version name needs.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
