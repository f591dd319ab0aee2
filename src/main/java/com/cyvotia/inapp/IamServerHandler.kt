package com.cyvotia.inapp

import com.cyvotia.core.TokenProviderContainer
import com.cyvotia.core.network.Executable
import com.cyvotia.core.network.NetworkClient
import com.cyvotia.core.network.RequestBuilder
import com.cyvotia.core.network.interfaces.RequestListener
import com.cyvotia.inapp.network.mappers.AuthorizationType
import com.cyvotia.inapp.network.mappers.BasicAuthorizationType
import com.cyvotia.inapp.network.mappers.InAppConfiguration
import com.cyvotia.inapp.network.mappers.InAppConfigurationMapper
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * All in-app server calls against baseUrl, through the SDK's NetworkClient, which sends the session's
 * token from the shared container. Message calls name the user as the configuration's
 * AuthorizationType says; until it is set they are not made.
 */
internal class IamServerHandler(
    baseUrl: String,
    tokenProviderContainer: TokenProviderContainer
) {

    private val client = NetworkClient(baseUrl, tokenProviderContainer)

    @Volatile
    private var authorizationType: AuthorizationType? = null

    fun setAuthorizationType(authorizationType: AuthorizationType) {
        this.authorizationType = authorizationType
    }

    /** Returns null when the configuration could not be fetched or read. */
    suspend fun fetchConfiguration(sdkVersion: String): InAppConfiguration? =
        call("GET", "inapp/configuration?sdkVersion=" + URLEncoder.encode(sdkVersion, "UTF-8"), InAppConfigurationMapper::map)

    /** Returns null when the message list could not be fetched. */
    suspend fun fetchMessages(): List<InAppMessage>? =
        userPath()?.let { call("GET", "$it/messages", client.`as`(object : TypeToken<List<InAppMessage>>() {}.type)) }

    suspend fun setMessageDisplayed(messageId: String) {
        userPath()?.let { call("POST", "$it/messages/$messageId/displayed") { } }
    }

    private fun userPath(): String? =
        (authorizationType as? BasicAuthorizationType)?.basicAuthModel?.let { "inapp/users/${it.userConnectionId}" }

    private suspend fun <T> call(method: String, path: String, handler: Executable.ResponseHandler<T>): T? =
        suspendCancellableCoroutine { continuation ->
            RequestBuilder(client, method, path, null, handler, IamError.ConnectivityError).build()
                .execute(object : RequestListener<T, IamError> {
                    override fun success(result: T) = continuation.resume(result)

                    override fun error(error: IamError) = continuation.resume(null)
                })
        }
}

/** The errors Executable maps a failed in-app call to; a failed call gives null either way. */
internal enum class IamError {
    ConnectivityError,
    GeneralError
}
