/*
 * Gson wrapper: a thing's JSON holds its identity under thingInfo, which getThingInfo returns.
 */
package com.cyvotia.thing.model;

import com.google.gson.annotations.SerializedName;

/** A thing (device) associated with the user. */
public class ThingModel {

    @SerializedName("thingInfo")
    private final ThingInfo mThingInfo;

    public ThingModel(ThingInfo thingInfo) {
        mThingInfo = thingInfo;
    }

    public ThingInfo getThingInfo() {
        return mThingInfo;
    }
}
