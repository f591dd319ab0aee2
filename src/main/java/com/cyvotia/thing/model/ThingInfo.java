/*
 * Gson model for a thing's identity; physicalId is the id that the ThingApi paths use.
 */
package com.cyvotia.thing.model;

import com.google.gson.annotations.SerializedName;

public class ThingInfo {

    @SerializedName("physicalId")
    private final String mPhysicalId;

    public ThingInfo(String physicalId) {
        mPhysicalId = physicalId;
    }

    public String getPhysicalId() {
        return mPhysicalId;
    }
}
