/*
 * Builds a Gson-serialized request body that adds, on top of the base device details, a nested
 * push-notification object holding the token and sandbox flag, plus the SDK version. The parent
 * constructor runs first with the context, then this constructor fills both added fields.
 */
package com.cyvotia.authentication.communication.requests;

import android.content.Context;

import com.cyvotia.core.BuildConfig;
import com.google.gson.annotations.SerializedName;

public class ExtendedDeviceDetailsRequestObject extends DeviceDetailsRequestObject {

    @SerializedName ( "pushNotificationDetails" )
    private PushNotificationDetailsRequestObject mPushNotificationDetails;

    @SerializedName ( "copilotSdkVersion" )
    private String mCopilotSdkVersion;

    public ExtendedDeviceDetailsRequestObject ( Context context,
                                                String pushNotificationToken,
                                                boolean isSandBoxPush ) {
        super ( context );
        // The nested object serializes under "pushNotificationDetails" with keys "token" and
        // "isSandbox", and the token is stored exactly as passed.
        mPushNotificationDetails = new PushNotificationDetailsRequestObject ( pushNotificationToken,
                                                                              isSandBoxPush );
        // The version comes from the core module's BuildConfig constant, not from the host
        // application's build.
        mCopilotSdkVersion = BuildConfig.COPILOT_SDK_VERSION;
    }

    private static class PushNotificationDetailsRequestObject {
        @SerializedName ( "token" )
        private String mPushNotificationToken;

        @SerializedName ( "isSandbox" )
        private boolean mIsSandBoxPush = false;

        PushNotificationDetailsRequestObject ( String pushNotificationToken, boolean isSandBoxPush ) {
            mPushNotificationToken = pushNotificationToken;
            mIsSandBoxPush = isSandBoxPush;
        }
    }
}
