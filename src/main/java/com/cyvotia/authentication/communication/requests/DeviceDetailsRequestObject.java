/*
 * A Gson request body, filled once in the constructor from android.os.Build and the app's version
 * name. The SerializedName annotations fix the JSON keys, whatever the m-prefixed field names are.
 */
package com.cyvotia.authentication.communication.requests;

import android.content.Context;
import android.os.Build;

import com.cyvotia.core.utils.DeviceInfoUtil;
import com.google.gson.annotations.SerializedName;

/** Describes this device and the host app to the backend (Gson). */
public class DeviceDetailsRequestObject {

    @SerializedName ( "manufacturer" )
    private String mManufacturer;

    @SerializedName ( "model" )
    private String mModel;

    @SerializedName ( "osType" )
    private String mOsType;

    @SerializedName ( "osVersion" )
    private String mOsVersion;

    @SerializedName ( "appVersion" )
    private String mAppVersion;

    public DeviceDetailsRequestObject ( Context context ) {
        mManufacturer = Build.MANUFACTURER;
        mModel = Build.MODEL;
        // osType is always the constant android. osVersion is the release string, not the API
        // level number.
        mOsType = "android";
        mOsVersion = Build.VERSION.RELEASE;
        mAppVersion = DeviceInfoUtil.getApplicationVersionName ( context );
    }
}
