package com.cyvotia.thing.model;

import java.util.Date;
import java.util.List;

/** When a thing was last seen and the values it reported. */
public class ThingStatusModel {

    private final Date mLastSeen;
    private final List<ThingReportedStatusModel> mStatuses;

    public ThingStatusModel(Date lastSeen, List<ThingReportedStatusModel> statuses) {
        mLastSeen = lastSeen;
        mStatuses = statuses;
    }
}
