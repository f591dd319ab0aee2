package com.cyvotia.inapp

import com.cyvotia.analytics.AbstractAnalyticsEvent

/** Told of every analytics event the host app reports. */
interface EventsLogListener {
    fun onEventLogged(event: AbstractAnalyticsEvent?)
}
