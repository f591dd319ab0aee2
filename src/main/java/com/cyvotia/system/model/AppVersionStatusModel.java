package com.cyvotia.system.model;

import com.cyvotia.system.model.enums.VersionStatus;

public class AppVersionStatusModel {

    private final VersionStatus mVersionStatus;

    public AppVersionStatusModel(VersionStatus versionStatus) {
        mVersionStatus = versionStatus;
    }

    public VersionStatus getVersionStatus() {
        return mVersionStatus;
    }
}
