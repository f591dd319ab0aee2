/*
 * Controls polling of the message list: start it, stop it, or fetch once now.
 */
package com.cyvotia.inapp

internal interface InappFetcher {
    fun start()

    fun stop()

    suspend fun forceFetch()
}
