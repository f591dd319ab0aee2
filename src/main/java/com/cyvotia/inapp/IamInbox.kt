/*
 * Message store that is fed fetched messages and analytics events and is told which messages were
 * shown.
 */
package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

internal interface IamInbox {
    fun clear()

    fun onReadyToTrigger()

    fun populateMessages(messages: List<InAppMessage>)

    fun markMessageAsEvicted(message: InAppMessage)

    fun onAnalyticsEvent(event: AbstractAnalyticsEvent)
}
