/*
 * start launches one coroutine on the IO dispatcher. It fetches the configuration and passes a
 * non-null result to onConfigurationRetrieved on that worker thread.
 */
package com.cyvotia.inapp

import com.cyvotia.inapp.network.mappers.InAppConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Each start fetches the configuration once, off the calling thread; clear drops a fetch in flight. */
internal class InappConfigurationManagerImpl(
    private val iamServerHandler: IamServerHandler,
    private val sdkVersion: String,
    private val onConfigurationRetrieved: (InAppConfiguration) -> Unit
) : InappConfigurationManager {

    private var job: Job? = null

    /**
     * Synchronized together with clear, so the two never replace or cancel job at the same time.
     */
    @Synchronized
    override fun start() {
        // A newer start cancels the older fetch, so only the latest one can deliver.
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            val configuration = iamServerHandler.fetchConfiguration(sdkVersion)
            // A failed fetch (null) delivers nothing and is not retried here. isActive drops a
            // result that arrives after clear or a newer start has cancelled this job.
            if (configuration != null && isActive) {
                onConfigurationRetrieved(configuration)
            }
        }
    }

    @Synchronized
    override fun clear() {
        job?.cancel()
        job = null
    }
}
