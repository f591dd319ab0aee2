package com.cyvotia.inapp

import com.cyvotia.core.TokenProviderContainer
import com.cyvotia.inapp.network.mappers.AuthorizationType
import com.cyvotia.inapp.network.mappers.InAppConfiguration

/**
 * All in-app server calls, made on the caller's thread against baseUrl.
 * Placeholder until issue [inapp]: no request is sent yet, so no configuration arrives and in-app
 * stays inactive.
 */
internal class IamServerHandler(
    private val baseUrl: String,
    private val tokenProviderContainer: TokenProviderContainer
) {

    @Volatile
    private var authorizationType: AuthorizationType? = null

    fun setAuthorizationType(authorizationType: AuthorizationType) {
        this.authorizationType = authorizationType
    }

    /** Returns null when the configuration could not be fetched. */
    fun fetchConfiguration(sdkVersion: String): InAppConfiguration? = null

    /** Returns null when the message list could not be fetched. */
    fun fetchMessages(): List<InAppMessage>? = null

    fun setMessageDisplayed(messageId: String) {}
}
