/*
 * Reports that a message was triggered or displayed, along with its properties.
 */
package com.cyvotia.inapp

internal interface InappReporter {
    fun reportMessageTriggered(report: Map<String, String>)

    fun reportMessageDisplayed(report: Map<String, String>)
}
