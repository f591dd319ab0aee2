package com.cyvotia.inapp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Fetches the message list at once on start and then every pollingInterval ms until stop. */
internal class InappFetcherImpl(
    private val iamServerHandler: IamServerHandler,
    private val onIamRetrieved: (List<InAppMessage>) -> Unit
) : InappFetcher {

    var pollingInterval: Long = 60_000L

    private var job: Job? = null

    @Synchronized
    override fun start() {
        if (job?.isActive == true) return
        job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                forceFetch()
                delay(pollingInterval)
            }
        }
    }

    @Synchronized
    override fun stop() {
        job?.cancel()
        job = null
    }

    /** A failed fetch delivers nothing. */
    override suspend fun forceFetch() {
        iamServerHandler.fetchMessages()?.let(onIamRetrieved)
    }
}
