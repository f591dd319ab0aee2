/*
 * Fetcher whose calls all do nothing, so no messages are fetched.
 */
package com.cyvotia.inapp

internal class InappFetcherInactive : InappFetcher {
    override fun start() {}

    override fun stop() {}

    override suspend fun forceFetch() {}
}
