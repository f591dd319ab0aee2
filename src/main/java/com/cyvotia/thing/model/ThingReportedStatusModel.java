package com.cyvotia.thing.model;

import java.util.Date;

/** One reported value of a thing, e.g. ("battery_status", "60") at a time. */
public class ThingReportedStatusModel {

    private final Date mTime;
    private final String mName;
    private final String mValue;

    public ThingReportedStatusModel(Date time, String name, String value) {
        mTime = time;
        mName = name;
        mValue = value;
    }
}
