package com.cyvotia.thing.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** One reported value of a thing, e.g. ("battery_status", "60") at a time. */
public class ThingReportedStatusModel {

    @SerializedName("time")
    private final Date mTime;
    @SerializedName("name")
    private final String mName;
    @SerializedName("value")
    private final String mValue;

    public ThingReportedStatusModel(Date time, String name, String value) {
        mTime = time;
        mName = name;
        mValue = value;
    }
}
