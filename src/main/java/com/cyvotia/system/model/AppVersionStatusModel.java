/*
 * Gson model for the version-status answer.
 */
package com.cyvotia.system.model;

import com.cyvotia.system.model.enums.VersionStatus;
import com.google.gson.annotations.SerializedName;

public class AppVersionStatusModel {

    @SerializedName("versionStatus")
    private final VersionStatus mVersionStatus;

    public AppVersionStatusModel(VersionStatus versionStatus) {
        mVersionStatus = versionStatus;
    }

    /**
     * Null when the answer lacks versionStatus or names a value that VersionStatus does not have.
     */
    public VersionStatus getVersionStatus() {
        return mVersionStatus;
    }
}
