package com.cyvotia.thing.model;

/** A thing (device) associated with the user. */
public class ThingModel {

    private final ThingInfo mThingInfo;

    public ThingModel(ThingInfo thingInfo) {
        mThingInfo = thingInfo;
    }

    public ThingInfo getThingInfo() {
        return mThingInfo;
    }
}
