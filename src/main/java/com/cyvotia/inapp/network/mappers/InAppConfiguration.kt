package com.cyvotia.inapp.network.mappers

import com.cyvotia.inapp.TouchPolicyValidator

/** The server's in-app configuration; when activated is false nothing is fetched or shown. */
internal data class InAppConfiguration(
    val activated: Boolean,
    val authorizationType: AuthorizationType,
    val touchPolicyValidator: TouchPolicyValidator,
    val messagesPollingIntervalMillis: Long
)
