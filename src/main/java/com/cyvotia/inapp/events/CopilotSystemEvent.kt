package com.cyvotia.inapp.events

import com.cyvotia.analytics.AbstractAnalyticsEvent

/** An event the SDK logs about itself; it never triggers an in-app message. */
internal class CopilotSystemEvent(
    eventName: String,
    eventProperties: Map<String, String>
) : AbstractAnalyticsEvent(eventName, eventProperties)
