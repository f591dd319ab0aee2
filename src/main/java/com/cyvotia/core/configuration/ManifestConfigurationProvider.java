/*
 * Reads the three settings from the application's manifest meta-data once, in the constructor, and
 * keeps them in final fields that the getters return unchanged.
 */
package com.cyvotia.core.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the SDK configuration from the application's meta-data in the manifest. */
public class ManifestConfigurationProvider implements CopilotConfigurationProvider {

    private static final String KEY_BASE_URL = "com.cyvotia.baseUrl";
    private static final String KEY_APPLICATION_ID = "com.cyvotia.applicationId";
    private static final String KEY_IS_GDPR_COMPLIANT = "com.cyvotia.isGdprCompliant";

    private final String mBaseUrl;
    private final String mApplicationId;
    private final boolean mIsGdprCompliant;

    public ManifestConfigurationProvider(Context context) {
        // metaData is null when the app declares no meta-data or its package lookup fails. An
        // empty Bundle replaces it, so the reads below give null and false instead of throwing.
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // left empty: ConfigurationValidator reports the missing values
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        // getString returns null for a key that is absent or holds a non-string value.
        // ConfigurationValidator then rejects the missing base URL or application id.
        mBaseUrl = metaData.getString(KEY_BASE_URL);
        mApplicationId = metaData.getString(KEY_APPLICATION_ID);
        // Defaults to false when the key is absent or does not hold a boolean.
        mIsGdprCompliant = metaData.getBoolean(KEY_IS_GDPR_COMPLIANT, false);
    }

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public String getApplicationId() {
        return mApplicationId;
    }

    @Override
    public boolean isGdprCompliant() {
        return mIsGdprCompliant;
    }
}
