package com.dorrevex.universalapp.controller.util;

/**
 * App-wide flags and keys.
 */
public class AppConstant {

    // GPS prompt state, shared by BaseActivity, BtAutoConnect and GpsUtils
    public static boolean IS_GPS_POPUP_HANDLE;
    public static boolean IS_GPS_CHECKED;
    public static boolean IS_GPS_ON;

    // Remote log service account (ShipBook.start); no account is configured for this build
    public static String APP_ID = "";
    public static String APP_KEY = "";
}
