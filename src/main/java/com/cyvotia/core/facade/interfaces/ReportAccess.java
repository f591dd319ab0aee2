/*
 * The entry point for reporting one analytics event.
 */
package com.cyvotia.core.facade.interfaces;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public interface ReportAccess {
    void logEvent(AbstractAnalyticsEvent event);
}
