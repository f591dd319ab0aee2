package com.cyvotia.thing.model;

public class ThingInfo {

    private final String mPhysicalId;

    public ThingInfo(String physicalId) {
        mPhysicalId = physicalId;
    }

    public String getPhysicalId() {
        return mPhysicalId;
    }
}
