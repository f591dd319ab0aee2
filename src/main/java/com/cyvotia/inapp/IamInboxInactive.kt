/*
 * Inbox that ignores every call. It stores no messages and dispatches none, so no event ever
 * triggers anything.
 */
package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

internal class IamInboxInactive : IamInbox {
    override fun clear() {}

    override fun onReadyToTrigger() {}

    override fun populateMessages(messages: List<InAppMessage>) {}

    override fun markMessageAsEvicted(message: InAppMessage) {}

    override fun onAnalyticsEvent(event: AbstractAnalyticsEvent) {}
}
