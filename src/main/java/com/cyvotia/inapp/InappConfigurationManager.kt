/*
 * Starts and cancels fetching of the server's in-app configuration.
 */
package com.cyvotia.inapp

internal interface InappConfigurationManager {
    fun start()

    fun clear()
}
