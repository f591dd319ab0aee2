/*
 * Reporter that drops both reports, so nothing is logged.
 */
package com.cyvotia.inapp

internal class InappReporterInactive : InappReporter {
    override fun reportMessageTriggered(report: Map<String, String>) {}

    override fun reportMessageDisplayed(report: Map<String, String>) {}
}
