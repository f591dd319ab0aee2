package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/**
 * Holds the fetched messages. A triggered message stays pending until it is evicted (shown), so
 * one that could not be shown is dispatched again when the inbox is ready to trigger.
 * The callback runs outside the inbox lock.
 */
internal class IamInboxImpl(
    serverHandler: IamServerHandler,
    private val onMessageDispatchedCallback: (InAppMessage) -> Unit
) : IamInbox {

    private val lock = Any()
    private var messages: List<InAppMessage> = emptyList()
    private val evictedIds = HashSet<String>()
    private var pending: InAppMessage? = null

    override fun clear() {
        synchronized(lock) {
            messages = emptyList()
            evictedIds.clear()
            pending = null
        }
    }

    override fun onReadyToTrigger() {
        synchronized(lock) { pending }?.let(onMessageDispatchedCallback)
    }

    override fun populateMessages(messages: List<InAppMessage>) {
        synchronized(lock) {
            this.messages = messages.filter { it.id !in evictedIds }
        }
    }

    override fun markMessageAsEvicted(message: InAppMessage) {
        synchronized(lock) {
            evictedIds.add(message.id)
            messages = messages.filter { it.id != message.id }
            if (pending?.id == message.id) {
                pending = null
            }
        }
    }

    override fun onAnalyticsEvent(event: AbstractAnalyticsEvent) {
        val triggered = synchronized(lock) {
            messages.firstOrNull { it.triggerEventName == event.eventName }?.also { pending = it }
        }
        triggered?.let(onMessageDispatchedCallback)
    }
}
