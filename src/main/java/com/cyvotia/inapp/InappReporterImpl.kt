package com.cyvotia.inapp

import com.cyvotia.core.facade.interfaces.ReportAccess
import com.cyvotia.inapp.events.CopilotSystemEvent

/** Logs message events as system events, which the inbox does not treat as triggers. */
internal class InappReporterImpl(private val reportAccess: ReportAccess) : InappReporter {

    override fun reportMessageTriggered(report: Map<String, String>) {
        reportAccess.logEvent(CopilotSystemEvent("inapp_message_triggered", report))
    }

    override fun reportMessageDisplayed(report: Map<String, String>) {
        reportAccess.logEvent(CopilotSystemEvent("inapp_message_displayed", report))
    }
}
