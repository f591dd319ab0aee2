package com.cyvotia.thing.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/** When a thing was last seen and the values it reported. */
public class ThingStatusModel {

    @SerializedName("lastSeen")
    private final Date mLastSeen;
    @SerializedName("reportedStatuses")
    private final List<ThingReportedStatusModel> mStatuses;

    public ThingStatusModel(Date lastSeen, List<ThingReportedStatusModel> statuses) {
        mLastSeen = lastSeen;
        mStatuses = statuses;
    }
}
