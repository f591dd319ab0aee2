package com.cyvotia.inapp.network.mappers

import com.cyvotia.inapp.TimeBasedTouchPolicyValidator
import com.google.gson.JsonElement

/**
 * Reads the server's configuration: {"activated", "authorizationType": "basic",
 * "minTimeFromPreviousInteractionInSeconds", "messagesPollingIntervalMillis"}. A missing field or
 * another authorization type throws, so the configuration counts as not received.
 */
internal object InAppConfigurationMapper {

    fun map(json: JsonElement): InAppConfiguration {
        val configuration = json.asJsonObject
        val authorizationType = configuration["authorizationType"].asString
        require(authorizationType == "basic") { "Unsupported authorization type $authorizationType" }
        return InAppConfiguration(
            activated = configuration["activated"].asBoolean,
            authorizationType = BasicAuthorizationType(),
            touchPolicyValidator = TimeBasedTouchPolicyValidator(
                configuration["minTimeFromPreviousInteractionInSeconds"].asInt
            ),
            messagesPollingIntervalMillis = configuration["messagesPollingIntervalMillis"].asLong
        )
    }
}
